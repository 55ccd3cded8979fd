/*
 * Holds four corner points in a fixed array order and exposes them by position; HomographyMapper
 * reads them through the four accessors. The static fields are shared by every Quad.
 */
package com.rallavio.lib.overlay;

import android.graphics.PointF;
import android.graphics.RectF;

public class Quad {
	
	public static boolean sampling = false;
	public static boolean calibrated = false;
	public static int counter = 0;
	public static Slot[] slots = new Slot[5];
	public final byte firstIndex = 0;
	public final byte lastIndex = 3;
	
	// Corners are stored as top-left, bottom-left, top-right, bottom-right
	private PointF[] corners = new PointF[4];
	/**
	 * The rectangle constructor keeps this 0.01 default; the point constructor overwrites it.
	 */
	private float tolerance = (float)0.01;

	/**
	 * Parameters arrive top row first, but storage puts left points at 0 and 1, so index 2 is
	 * top-right.
	 */
	public Quad(PointF leftTop, PointF rightTop, PointF leftBottom, PointF rightBottom, float tolerance) {
		this.corners[0] = leftTop;
		this.corners[2] = rightTop;
		this.corners[1] = leftBottom;
		this.corners[3] = rightBottom;
		this.tolerance = tolerance;
	}

	/**
	 * Builds a fresh point per corner, so the quad shares no objects with rect.
	 */
	public Quad(RectF rect) {
		this.corners[0] = new PointF(rect.left, rect.top);
		this.corners[2] = new PointF(rect.right, rect.top);
		this.corners[1] = new PointF(rect.left, rect.bottom);
		this.corners[3] = new PointF(rect.right, rect.bottom);
	}

	public PointF topLeft() {
		return corners[0];
	}

	public PointF topRight() {
		return corners[2];
	}

	public PointF bottomLeft() {
		return corners[1];
	}

	public PointF bottomRight() {
		return corners[3];
	}

}
