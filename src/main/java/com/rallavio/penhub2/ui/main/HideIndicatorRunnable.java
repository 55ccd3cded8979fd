/*
 * Posted by VisibilityBlinker to the activity's handler; makes mIvBluetooth invisible while
 * keeping its layout space.
 */
package com.rallavio.penhub2.ui.main;

import android.view.View;

class HideIndicatorRunnable implements Runnable {
	
	final VisibilityBlinker blinker;

	HideIndicatorRunnable(VisibilityBlinker visibilityBlinker) {
		super();
		blinker = visibilityBlinker;
	}

	@Override
	public void run() {
		blinker.activity.mIvBluetooth.setVisibility(View.INVISIBLE);
	}
}
