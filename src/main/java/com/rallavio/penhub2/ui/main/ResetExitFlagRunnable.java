/*
 * Clears Penhub2Activity.mExitPending and logs it, resetting the exit flag named in its
 * onBackPressed log line.
 */
package com.rallavio.penhub2.ui.main;

import com.rallavio.lib.log.AppLog;

class ResetExitFlagRunnable implements Runnable {

	final Penhub2Activity activity;

	ResetExitFlagRunnable(Penhub2Activity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		AppLog.d("Penhub2Activity", "BACK:onBackPressed() - reset the exit flag");
		activity.mExitPending = false;
	}

}
