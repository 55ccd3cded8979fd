/*
 * Callback that receives a finished calibration and the slot index it was saved under.
 */
package com.rallavio.lib.overlay;

public interface CalListener {

	public void onCalibrated(CalibrationData calData,int calIndex);
	
}
