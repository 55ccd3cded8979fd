/*
 * Holder for a finished calibration: the four touched corners, the display and overlay sizes, and
 * an orientation, saved and read back through the manager's preference store.
 */
package com.rallavio.lib.overlay;

import android.graphics.PointF;

public class CalibrationData {
	public PointF ltp = null;
	public PointF lbp = null;
	public PointF rtp = null;
	public PointF rbp = null;
	public int displayWidth;
	public int displayHeight;
	public short overlayWidth;
	public short overlayHeight;
	public Orientation orientation;

	/**
	 * Empty record with all corners at the origin and orientation NONE; display sizes stay at 0.
	 */
	public CalibrationData() {
		ltp = new PointF(0.0f, 0.0f);
		lbp = new PointF(0.0f, 0.0f);
		rtp = new PointF(0.0f, 0.0f);
		rbp = new PointF(0.0f, 0.0f);
		overlayWidth = 0;
		overlayHeight = 0;
		orientation = Orientation.NONE;
	}

	/**
	 * Takes the measure's PointF objects themselves, not copies, so later set calls on that
	 * measure also move these corners; the calibrated width and height are not carried over.
	 */
	public CalibrationData(CalMeasure caldata) {
		ltp = caldata.getLtp();
		lbp = caldata.getLbp();
		rtp = caldata.getRtp();
		rbp = caldata.getRbp();
		overlayWidth = caldata.getOverlayWidth();
		overlayHeight = caldata.getOverlayHeight();
		displayWidth = caldata.getDisplayWidth();
		displayHeight = caldata.getDisplayHeight();
		orientation = Orientation.NONE;
	}
}
