/*
 * Receives the calibration-complete callback from OverlayCalManager and posts CalFinishedTask to
 * the fragment's handler, so the follow-up work runs on that handler's thread. The calibration
 * data and postProcess value are ignored.
 */
package com.rallavio.penhub2.ui.overlaycal;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.overlay.CalListener;
import com.rallavio.lib.overlay.CalibrationData;

class CalCompletedListener implements CalListener {

    final OverlayCalFragment fragment;

    CalCompletedListener(OverlayCalFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onCalibrated(CalibrationData calibrationData, int postProcess) {

        AppLog.debug("OverlayCalViewFragment", "[CAL] onCalibrationCompleted()");
        fragment.mHandler.post(new CalFinishedTask(this));

    }

}
