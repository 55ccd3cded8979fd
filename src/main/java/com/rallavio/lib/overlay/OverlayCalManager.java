/*
 * Runs the four-touch overlay calibration and holds its result. On construction it loads any
 * stored calibration and, if found, builds a HomographyMapper from the touched corners to a
 * rectangle inset 10% inside the stored display size. After start(), each updateCalData2 call
 * records one corner; the fourth computes sizes, saves the data through PenhubPreferences and
 * notifies the listener. setDisplaySize and setListener need to be called before that fourth
 * touch.
 */
package com.rallavio.lib.overlay;

import android.content.Context;
import android.graphics.RectF;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PenhubPreferences;

public class OverlayCalManager {

	private Context context = null;
	private CalMeasure measure = null;

	private HomographyMapper mapper = null;
	private CalibrationData calData = null;

	private int displayWidth = 0;
	private int displayHeight = 0;

	protected PenhubPreferences store = null;

	/**
	 * Set by readCalData and createMapper2: true once stored data for the slot has been read.
	 */
	protected boolean calibrated = false;
	/**
	 * Advanced by updateCalData2; DONE matches no case there, so further touches leave it
	 * unchanged until start().
	 */
	CalStep currentStep = CalStep.NONE;

	private CalListener listener = null;

	public OverlayCalManager(Context context) {
		this.context = context;
		measure = new CalMeasure(this);
		store = PenhubPreferences.getInstance(this.context);
		createMapper2();
	}

	/**
	 * Runs from the constructor only, so saving a new calibration later does not rebuild mapper. A
	 * stored 1000x800 display gives the target rectangle (100,80)-(900,720).
	 */
	private HomographyMapper createMapper2() {
		AppLog.debug("OverlayCalManager", "Overlay::createMapper() entered");
		calData = readCalData();
		if (calData == null) {
			calibrated = false;
			return null;
		} else {
			displayWidth = calData.displayWidth;
			displayHeight = calData.displayHeight;
			// Arguments go top-left, top-right, bottom-left, bottom-right, matching Quad's
			// constructor; the stored PointF objects are shared, not copied.
			Quad quad1 = new Quad(calData.ltp, calData.rtp, calData.lbp, calData.rbp, (float) 0.00);
			RectF rectObj = new RectF(displayWidth * (float) 0.1, displayHeight * (float) 0.1, displayWidth
					- displayWidth * (float) 0.1, displayHeight - displayHeight * (float) 0.1);
			Quad quad2 = new Quad(rectObj);

			mapper = new HomographyMapper(quad1, quad2);
			return mapper;
		}
	}

	public CalStep start() {
		currentStep = CalStep.START;
		return currentStep;
	}

	// Records the touched corner for the current step and advances to the next one
	public CalStep updateCalData2(float x, float y) {
		AppLog.debug("OverlayCalManager", "Overlay::updateCalData() - Cal step: " + OverlayCalView.stepName(currentStep));
		AppLog.info("OverlayCalManager", "Overlay::updateCalData() - x: " + x + " Y: " + y);
		switch (currentStep) {
		// NONE only moves to START without recording, so a touch before start() is consumed.
		case NONE:
			currentStep = CalStep.START;
			break;
		case START:
			currentStep = CalStep.GOT_LTP;
			// Coordinates are cut to short, dropping the fraction: a touch at 120.7 records 120.
			measure.setLtp((short) x, (short) y);
			break;
		case GOT_LTP:
			currentStep = CalStep.GOT_LBP;
			measure.setLbp((short) x, (short) y);
			break;
		case GOT_LBP:
			currentStep = CalStep.GOT_RTP;
			measure.setRtp((short) x, (short) y);
			break;
		case GOT_RTP:
			currentStep = CalStep.GOT_RBP;
			measure.setRbp((short) x, (short) y);
			doCalibration2(measure);
			currentStep = CalStep.DONE;

			// listener must be set by now; calData here is the object doCalibration2 just built
			// and saved.
			listener.onCalibrated(calData, calIndex);
			break;
		}
		return currentStep;
	}

	/**
	 * Only stored here; doCalibration2 copies these into the measure, so without this call the
	 * saved display size is the one read at construction, or 0.
	 */
	public void setDisplaySize(int w, int h) {
		displayWidth = w;
		displayHeight = h;
	}

	public void writeCalData(CalibrationData caldata) {
		AppLog.debug("OverlayCalManager", "Overlay: writeCalData2Pref()");
		store.saveOverlayCalData(caldata,calIndex);
	}

	public void setListener(CalListener listener) {
		this.listener = listener;
	}

	/**
	 * The overlay sizes are derived from calWidth and calHeight, which must be computed first.
	 * Corners (100,100), (900,100), (100,700) give 800x600 and an overlay of 960x720.
	 */
	public void doCalibration2(CalMeasure measure) {
		AppLog.debug("OverlayCalManager", "Overlay: doCalibration()");

		measure.setDisplaySize(displayWidth, displayHeight);
		measure.computeCalWidth();
		measure.computeCalHeight();
		measure.computeOverlayWidth(0.1f);
		measure.computeOverlayHeight(0.1f);

		AppLog.debug("OverlayCalManager", "Overlay::DISPLAY width --> " + measure.displayWidth);
		AppLog.debug("OverlayCalManager", "Overlay::DISPLAY height --> " + measure.displayHeight);
		AppLog.debug("OverlayCalManager", "Overlay::mCaldata's width --> " + measure.calWidth);
		AppLog.debug("OverlayCalManager", "Overlay::mCaldata's height --> " + measure.calHeight);
		AppLog.debug("OverlayCalManager", "Overlay::mOverlay's width --> " + measure.overlayWidth);
		AppLog.debug("OverlayCalManager", "Overlay::mOverlay's height --> " + measure.overlayHeight);

		this.measure = measure;
		this.calData = new CalibrationData(this.measure);

		writeCalData(calData);
	}

	/**
	 * Slot under which calibration is saved and read; it holds 0 throughout this class.
	 */
	private int calIndex = 0;

	public CalibrationData readCalData() {

		AppLog.info("OverlayCalManager", "Overlay: readCalDataFromPref()");

		// Null when nothing is stored for the slot, which also clears calibrated.
		CalibrationData calData = store.getOverlayCalData(calIndex);

		if (calData == null) {
			AppLog.info("OverlayCalManager", "Overlay: .... no caldata!!!");
			calibrated = false;
			return null;
		}

		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.LTP.x: " + calData.ltp.x);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.LTP.y: " + calData.ltp.y);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.LBP.x: " + calData.lbp.x);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.LBP.y: " + calData.lbp.y);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.RTP.x: " + calData.rtp.x);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.RTP.y: " + calData.rtp.y);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.RBP.x: " + calData.rbp.x);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.RBP.y: " + calData.rbp.y);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.mDisplayWidth: " + calData.displayWidth);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.mDisplayHeight: " + calData.displayHeight);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.mOverlayWidth: " + calData.overlayWidth);
		AppLog.verbose("OverlayCalManager", "Overlay::readCal::calData.mDisplayHeight: " + calData.displayHeight);
		calibrated = true;

		return calData;
	}

}
