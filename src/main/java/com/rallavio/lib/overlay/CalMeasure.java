/*
 * Collects the four touched corner points during calibration and derives sizes from them. The
 * manager sets one point per touch, then calls setDisplaySize, computeCalWidth, computeCalHeight
 * and the two overlay computations in that order, because the overlay sizes are built from the
 * calibrated sizes. CalibrationData later takes these same PointF objects by reference.
 */
package com.rallavio.lib.overlay;

import android.graphics.PointF;

public class CalMeasure {
	
	private PointF ltp;
	private PointF rtp;
	private PointF lbp;
	private PointF rbp;
	final OverlayCalManager owner;
	short calWidth;
	short calHeight;
	short overlayWidth;
	short overlayHeight;
	int displayWidth;
	int displayHeight;

    public CalMeasure(OverlayCalManager owner) {
    	this.owner = owner;
		
		calWidth = 0;
		calHeight = 0;
		overlayWidth = 0;
		overlayHeight = 0;
		displayWidth = 0;
		displayHeight = 0;
		resetPoints();
	}
    
    /**
     * Replaces the points with new objects at (0,0) rather than zeroing them, so a CalibrationData
     * built earlier keeps the old corners.
     */
    public void resetPoints(){
    	ltp = new PointF();
    	rtp = new PointF();
    	lbp = new PointF();
    	rbp = new PointF();
    }

	// Measured width plus the inset margin on both sides
	public void computeOverlayWidth(float offset) {
		// With calWidth 800 and offset 0.1 the margin is (short)160, giving 960; both casts drop
		// any fraction.
		overlayWidth = (short) (getCalWidth() + (short) ((float) getCalWidth() * offset * 2));
	}

	public void computeOverlayHeight(float offset) {
		overlayHeight = (short) (getCalHeight() + (short) ((float) getCalHeight() * offset * 2));
	}

	public void setLbp(int x,int y){
		lbp.set(x, y);
	}
	
	public void setLtp(int x,int y){
		ltp.set(x, y);
	}
	public void setRtp(int x,int y){
		rtp.set(x, y);
	}
	
	public void setRbp(int x,int y){
		rbp.set(x, y);
	}
	
	public void setDisplaySize(int w, int h) {
		displayWidth = w;
		displayHeight = h;
	}
	
	public void computeCalWidth() {
		// Straight-line distance from top-left to top-right, narrowed to short; points (100,100)
		// and (900,100) give 800.
		calWidth = (short) Math.sqrt(Math.pow(Math.abs(rtp.x - ltp.x), 2) + Math.pow(Math.abs(rtp.y - ltp.y), 2));
	}

	public void computeCalHeight() {
		// Same distance taken down the left edge, from top-left to bottom-left.
		calHeight = (short) Math.sqrt(Math.pow(Math.abs(lbp.x - ltp.x), 2) + Math.pow(Math.abs(lbp.y - ltp.y), 2));
	}
	
    public short getCalWidth() {
		return calWidth;
	}

	public short getCalHeight() {
		return calHeight;
	}

	public short getOverlayWidth() {
		return overlayWidth;
	}

	public short getOverlayHeight() {
		return overlayHeight;
	}
	
	public int getDisplayWidth() {
		return displayWidth;
	}

	public int getDisplayHeight() {
		return displayHeight;
	}

	public PointF getLtp() {
		return ltp;
	}

	public PointF getLbp() {
		return lbp;
	}

	public PointF getRtp() {
		return rtp;
	}

	public PointF getRbp() {
		return rbp;
	}
}
