/*
 * Solves the eight unknowns of a planar perspective transform from four corner pairs and keeps
 * them as a 3x3 row-major matrix whose last entry is fixed at 1. Each source corner (x,y) mapped
 * to (vx,vy) gives vx·(m6·x + m7·y + 1) = m0·x + m1·y + m2, and the same with vy and m3..m5. The
 * constructor solves the matrix straight away.
 */
package com.rallavio.lib.overlay;

import android.util.Log;

public class HomographyMapper {

	/**
	 * Row-major 3x3: entries 0-2 form the x numerator, 3-5 the y numerator, 6-8 the shared
	 * denominator.
	 */
	private double[] matrix;
	
	public HomographyMapper(Quad q1, Quad q2) {
		matrix = new double[9];
		computeMatrix(q1, q2);
	}
	
	// Solves the perspective transform that maps the corners of q1 onto those of q2
	private void computeMatrix(Quad q1, Quad q2) {
		
		double x1, y1, x2, y2, x3, y3, x4, y4;
		double vx1, vy1, vx2, vy2, vx3, vy3, vx4, vy4;
		double m1, m2, m4, m5, m6, m7;
		
		x1 = q1.topLeft().x;
		y1 = q1.topLeft().y;
		x2 = q1.topRight().x;
		y2 = q1.topRight().y;
		x3 = q1.bottomLeft().x;
		y3 = q1.bottomLeft().y;
		x4 = q1.bottomRight().x;
		y4 = q1.bottomRight().y;
		
		vx1 = q2.topLeft().x;
		vy1 = q2.topLeft().y;
		vx2 = q2.topRight().x;
		vy2 = q2.topRight().y;
		vx3 = q2.bottomLeft().x;
		vy3 = q2.bottomLeft().y;
		vx4 = q2.bottomRight().x;
		vy4 = q2.bottomRight().y;
		
		// Logs source and destination corners in top-left, top-right, bottom-left, bottom-right
		// order.
		Log.d("TEST", "[601_CAL] Anoto1 " + 
										 + x1 + " " + y1 + " " 
				                         + x2 + " " + y2 + " " 
				                         + x3 + " " + y3 + " " 
				                         + x4 + " " + y4);
		
		Log.d("TEST", "[601_CAL] View1  " + 
										 + vx1 + " " + vy1 + " " 
				                         + vx2 + " " + vy2 + " " 
				                         + vx3 + " " + vy3 + " " 
				                         + vx4 + " " + vy4);
		
		// Terms of each remaining corner taken against the first corner
		double cross2 = x1 * y2 - y1 * x2;
		// Solving the corner-1 equation for m0 (dividing by x1) and substituting it into corners 2
		// to 4 leaves equations where cross, dx, g and h are the coefficients of m1, m2, m6 and
		// m7, and u is the constant term.
		double dx2 = x1 - x2;
		double gx2 = x1 * vx1 * x2 - x1 * x2 * vx2;
		double hx2 = y1 * vx1 * x2 - x1 * y2 * vx2;
		double ux2 = vx2 * x1 - vx1 * x2;
		double gy2 = x1 * vy1 * x2 - x1 * x2 * vy2;
		double hy2 = y1 * vy1 * x2 - y2 * x1 * vy2;
		double uy2 = vy2 * x1 - x2 * vy1;
		double cross3 = x1 * y3 - y1 * x3;
		double dx3 = x1 - x3;
		double gx3 = x1 * vx1 * x3 - x1 * x3 * vx3;
		double hx3 = y1 * vx1 * x3 - x1 * y3 * vx3;
		double ux3 = vx3 * x1 - vx1 * x3;
		double gy3 = x1 * vy1 * x3 - x1 * x3 * vy3;
		double hy3 = y1 * vy1 * x3 - y3 * x1 * vy3;
		double uy3 = vy3 * x1 - x3 * vy1;
		double cross4 = x1 * y4 - y1 * x4;
		double dx4 = x1 - x4;
		double gx4 = x1 * vx1 * x4 - x1 * x4 * vx4;
		double hx4 = y1 * vx1 * x4 - x1 * y4 * vx4;
		double ux4 = vx4 * x1 - vx1 * x4;
		double gy4 = x1 * vy1 * x4 - x1 * x4 * vy4;

		// Eliminating m1 with cross2 and m2 with (cross2·dx3 − dx2·cross3) across the x and y
		// equations leaves m7 alone; a zero denominator gives infinity or NaN rather than an
		// exception.
		m7 = ((((vy4 * x1 - x4 * vy1) * cross2 - uy2 * cross4) * (cross2 * dx3 - dx2 * cross3)
				- (cross2 * uy3 - uy2 * cross3) * (cross2 * dx4 - dx2 * cross4)) * ((cross2 * dx3 - dx2 * cross3)
				* (cross2 * gx4 - gx2 * cross4) - (cross2 * gx3 - gx2 * cross3) * (cross2 * dx4 - dx2 * cross4)) - ((cross2 * dx3 - dx2 * cross3)
				* (cross2 * ux4 - ux2 * cross4) - (cross2 * ux3 - ux2 * cross3) * (cross2 * dx4 - dx2 * cross4)) * ((cross2 * dx3 - dx2 * cross3)
				* (cross2 * gy4 - gy2 * cross4) - (cross2 * gy3 - gy2 * cross3) * (cross2 * dx4 - dx2 * cross4))) / ((((y1 * vy1 * x4
				- y4 * x1 * vy4) * cross2 - hy2 * cross4) * (cross2 * dx3 - dx2 * cross3)
				- (cross2 * hy3 - hy2 * cross3) * (cross2 * dx4 - dx2 * cross4)) * ((cross2 * dx3 - dx2 * cross3)
				* (cross2 * gx4 - gx2 * cross4) - (cross2 * gx3 - gx2 * cross3) * (cross2 * dx4 - dx2 * cross4)) - ((cross2 * dx3 - dx2 * cross3)
				* (cross2 * hx4 - hx2 * cross4) - (cross2 * hx3 - hx2 * cross3) * (cross2 * dx4 - dx2 * cross4)) * ((gy4 * cross2 - gy2 * cross4)
				* (cross2 * dx3 - dx2 * cross3) - (cross2 * gy3 - gy2 * cross3) * (cross2 * dx4 - dx2 * cross4)));
		// Back-substitution runs m6, m5, m4, m2, m1, each using only values already solved, so
		// this order cannot change.
		m6 = ((cross2 * dx3 - dx2 * cross3) * (ux4 * cross2 - ux2 * cross4)
				- (cross2 * ux3 - ux2 * cross3) * (cross2 * dx4 - dx2 * cross4) - ((cross2 * dx3 - dx2 * cross3) * (cross2 * hx4 - hx2 * cross4)
				- (cross2 * hx3 - hx2 * cross3) * (cross2 * dx4 - dx2 * cross4)) * m7) / ((cross2 * dx3 - dx2 * cross3)
				* (cross2 * gx4 - gx2 * cross4) - (dx4 * cross2 - cross4 * dx2) * (cross2 * gx3 - gx2 * cross3));
		m5 = (uy3 * cross2 - uy2 * cross3 - (cross2 * gy3 - gy2 * cross3) * m6 - (hy3 * cross2 - hy2 * cross3) * m7)
				/ (cross2 * dx3 - dx2 * cross3);
		// cross2 = x1·y2 − y1·x2 must be nonzero, which fails when the first two source corners
		// are collinear with the origin.
		m4 = (uy2 - dx2 * m5 - gy2 * m6 - hy2 * m7) / cross2;
		m2 = (cross2 * ux3 - ux2 * cross3 - (cross2 * gx3 - gx2 * cross3) * m6 - (cross2 * hx3 - hx2 * cross3) * m7)
				/ (cross2 * dx3 - cross3 * dx2);
		m1 = (ux2 - dx2 * m2 - gx2 * m6 - hx2 * m7) / cross2;

		// Recovers m0 and m3 from the corner-1 equations; x1 must be nonzero, so a source top-left
		// on the y axis divides by zero.
		matrix[0] = (vx1 - y1 * m1 - m2 - -x1 * vx1 * m6 - -y1 * vx1 * m7) / x1;
		matrix[1] = m1;
		matrix[2] = m2;
		matrix[3] = (vy1 - y1 * m4 - m5 - -x1 * vy1 * m6 - -y1 * vy1 * m7) / x1;
		matrix[4] = m4;
		matrix[5] = m5;
		matrix[6] = m6;
		matrix[7] = m7;
		// Fixing this entry at 1 sets the scale, leaving eight unknowns for the eight corner
		// equations.
		matrix[8] = 1;
	}
	
	
}
