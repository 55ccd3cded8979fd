/*
 * Runs the overlay calibration screen end to end with a StandInPen as the registered pen.
 * openCalibration saves the pen in PenhubPreferences, launches the app, waits until PenManager
 * reports a connection, broadcasts the action that opens the calibration fragment and confirms its
 * dialog. tap then sends one pen stroke and waits for the fragment's calStep to reach the expected
 * step. Four corner taps must store a CalibrationData, and a point with a zero coordinate must be
 * refused. penOff runs after each test and closes the link and the pen, so the next test starts
 * without a connection.
 */
package com.rallavio.penhub2.ui.overlaycal;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.DialogInterface;
import android.content.Intent;

import com.rallavio.lib.overlay.CalStep;
import com.rallavio.lib.overlay.CalibrationData;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.PenManager;
import com.rallavio.pen.PenType;
import com.rallavio.penhub2.data.PenhubPreferences;
import com.rallavio.penhub2.ui.main.AppHost;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import host.pen.StandInPen;

@RunWith(RobolectricTestRunner.class)
public class OverlayCalFragmentTest extends AppHost {
	static final String ADDRESS = "00:11:22:33:44:55";
	/**
	 * Every tap is written on this same page.
	 */
	static final long PAGE = 0x0006000000163663L;

	StandInPen pen;
	PenManager penManager;

	@After
	public void penOff() {
		// Disconnects only while connected, and waits for STATE_DISCONNECTED so the link does not
		// outlive the test.
		if (penManager != null && penManager.getPenState() == ManagerState.STATE_CONNECTED) {
			penManager.disconnectPen();
			await("the link closed", () -> penManager.getPenState() == ManagerState.STATE_DISCONNECTED);
		}
		if (pen != null) {
			pen.off();
		}
	}

	/** The stand-in pen as the registered pen, connected by the app at start; then the calibration screen. */
	OverlayCalFragment openCalibration() throws Exception {
		pen = new StandInPen(RuntimeEnvironment.getApplication(), ADDRESS, "PG MODEM 611", true);
		PenhubPreferences prefs = PenhubPreferences.getInstance(RuntimeEnvironment.getApplication());
		prefs.saveRegisteredPenAddress(ADDRESS);
		prefs.saveRegisteredPenName("PG MODEM 611");
		// The pen type is stored by its ordinal, so it depends on the order of the PenType
		// constants.
		prefs.saveRegisteredPenType(PenType.ADP_611.ordinal());
		penManager = PenManager.getInstance(RuntimeEnvironment.getApplication());
		launch();
		await("the registered pen connected", () -> penManager.getPenState() == ManagerState.STATE_CONNECTED);

		activity.sendBroadcast(new Intent("BR_MSG_ACTION_GO_CAL_VIEW"));
		idle();
		OverlayCalFragment cal = (OverlayCalFragment) fragment("FRAGMENT_TAG_CAL_VIEW");
		// The calibration screen opens behind a confirmation dialog; its positive button starts
		// the process at CalStep.START.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(CalStep.START, cal.calStep);
		return cal;
	}

	void tap(OverlayCalFragment cal, int x, int y, CalStep next) {
		// Each tap is a stroke of the single point (x, y) on PAGE.
		pen.stroke(PAGE, 60, new int[] { x, y });
		await("step " + next, () -> cal.calStep == next);
	}

	@Test
	public void fourPenTapsOnTheCornersCalibrateAndAreSaved() throws Exception {
		OverlayCalFragment cal = openCalibration();

		// Corners go left-top, left-bottom, right-top, right-bottom, the order in which calStep
		// moves through GOT_LTP, GOT_LBP, GOT_RTP and DONE.
		tap(cal, 100, 120, CalStep.GOT_LTP);
		tap(cal, 110, 5000, CalStep.GOT_LBP);
		tap(cal, 4000, 130, CalStep.GOT_RTP);
		tap(cal, 4010, 5020, CalStep.DONE);
		await("the calibration finished", () -> "Calibration is finished".equals(ShadowToast.getTextOfLatestToast()));

		CalibrationData saved = PenhubPreferences.getInstance(activity).getOverlayCalData(0);
		// The saved corners keep the raw pen coordinates, for example the first tap's x of 100
		// becomes ltp.x, and displayWidth is the width of the calibration view.
		assertEquals(100, saved.ltp.x, 0);
		assertEquals(5000, saved.lbp.y, 0);
		assertEquals(4000, saved.rtp.x, 0);
		assertEquals(5020, saved.rbp.y, 0);
		assertEquals(cal.calView.getWidth(), saved.displayWidth);
		assertTrue(saved.displayWidth > 0);
	}

	@Test
	public void aTapWithoutAPointIsRefusedAndTheStepStays() throws Exception {
		OverlayCalFragment cal = openCalibration();

		tap(cal, 100, 120, CalStep.GOT_LTP);
		// the tap lands on the edge: a zero coordinate is no point
		pen.stroke(PAGE, 60, new int[] { 0, 4000 });
		await("the refusal", () -> "Invalid point. Please click again".equals(ShadowToast.getTextOfLatestToast()));

		// The step stays at GOT_LTP, so the next valid tap is still taken as the left-bottom
		// point.
		assertEquals(CalStep.GOT_LTP, cal.calStep);
	}
}
