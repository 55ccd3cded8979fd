/*
 * Callback the host activity must implement; onAttach enforces this. It receives the calibration
 * view's size when calibration finishes.
 */
package com.rallavio.penhub2.ui.overlaycal;

public interface OnCalibrationListener {

    public void onCalibrationFinished(int calViewWidth, int calViewHeight);

}
