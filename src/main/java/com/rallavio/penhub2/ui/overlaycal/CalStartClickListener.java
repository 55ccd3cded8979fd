/*
 * Handles the OK button of the start dialog. It sets calStarted so that pen-ups are processed,
 * takes the first step from the calibrator, and posts CalStartTask to draw that step.
 */
package com.rallavio.penhub2.ui.overlaycal;

import android.content.DialogInterface;

import com.rallavio.lib.log.AppLog;

class CalStartClickListener implements DialogInterface.OnClickListener {

    final OverlayCalFragment fragment;

    CalStartClickListener(OverlayCalFragment fragment) {

        this.fragment = fragment;

    }
    @Override
    public void onClick(DialogInterface dialog, int which) {

        fragment.calStarted = true;
        AppLog.info("OverlayCalViewFragment", "Overlay::Calibration is started");

        // The calibrator is created in onCreateView before the dialog is shown, so it exists by
        // the time OK is pressed.
        fragment.calStep = fragment.calibrator.start();
        fragment.mHandler.post(new CalStartTask(this));
    }
}
