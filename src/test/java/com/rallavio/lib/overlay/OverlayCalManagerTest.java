/*
 * Robolectric test of OverlayCalManager's four-corner calibration. After start, updateCalData2
 * takes the left-top, left-bottom, right-top and right-bottom points in that order and returns the
 * step reached. The fourth point saves the data to PenhubPreferences. A new manager then reads the
 * saved data back with the overlay size derived from it, and the listener receives the same
 * result.
 */
package com.rallavio.lib.overlay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.rallavio.penhub2.data.DataTestReset;
import com.rallavio.penhub2.data.PenhubPreferences;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class OverlayCalManagerTest {

	@Before
	public void setUp() throws Exception {
		DataTestReset.reset();
	}

	@Test
	public void fourCornersAreSavedAndGiveOverlaySize() {
		Application app = RuntimeEnvironment.getApplication();
		final CalibrationData[] calibrated = new CalibrationData[1];
		OverlayCalManager manager = new OverlayCalManager(app);
		// No calibration has been saved yet after the reset, so readCalData gives null.
		assertNull(manager.readCalData());
		manager.setListener((calData, calIndex) -> calibrated[0] = calData);
		// A display of 1000 by 2000, stored with the calibration as displayWidth.
		manager.setDisplaySize(1000, 2000);

		manager.start();
		assertEquals(CalStep.GOT_LTP, manager.updateCalData2(100, 200));
		assertEquals(CalStep.GOT_LBP, manager.updateCalData2(100, 1800));
		assertEquals(CalStep.GOT_RTP, manager.updateCalData2(900, 200));
		assertEquals(CalStep.DONE, manager.updateCalData2(900, 1800));

		CalibrationData saved = PenhubPreferences.getInstance(app).getOverlayCalData(0);
		assertEquals(100f, saved.ltp.x, 0f);
		assertEquals(1800f, saved.rbp.y, 0f);
		assertEquals(1000, saved.displayWidth);
		// 800 by 1600 between the corners, plus a 10% margin on each side
		CalibrationData read = new OverlayCalManager(app).readCalData();
		// 800 + 2 × 80 = 960 and 1600 + 2 × 160 = 1920.
		assertEquals(960, read.overlayWidth);
		assertEquals(1920, read.overlayHeight);
		assertEquals(960, calibrated[0].overlayWidth);
	}
}
