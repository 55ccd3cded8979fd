/*
 * Runs on the fragment's handler after calibration completes. It shows a toast, calls
 * requestStatus, then reports the calibration view's size to the host activity's
 * OnCalibrationListener.
 */
package com.rallavio.penhub2.ui.overlaycal;

import android.widget.Toast;

class CalFinishedTask implements Runnable {

    final CalCompletedListener fragment;

    CalFinishedTask(CalCompletedListener fragment) {

        this.fragment = fragment;

    }

    @Override
    public void run() {

        Toast.makeText(fragment.fragment.getActivity(), "Calibration is finished",
                Toast.LENGTH_LONG).show();

        fragment.fragment.requestStatus();
        // viewWidth and viewHeight are set only when a pen-up is handled at the START step, so
        // until then they are still 0.
        fragment.fragment.calListener.onCalibrationFinished(fragment.fragment.viewWidth, fragment.fragment.viewHeight);
    }
}
