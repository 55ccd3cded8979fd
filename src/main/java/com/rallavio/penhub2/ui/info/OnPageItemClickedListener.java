/*
 * Callback the hosting activity must implement; onAttach casts the activity to it and throws
 * otherwise.
 */
package com.rallavio.penhub2.ui.info;

public interface OnPageItemClickedListener
{
	public void onFirmwareUpdateClicked();
}
