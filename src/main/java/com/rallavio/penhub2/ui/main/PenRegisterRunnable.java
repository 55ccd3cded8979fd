/*
 * Asks the user to register the pen with a confirm dialog whose listener opens the registration
 * fragment; the dialog appears only while mStateSaved is false.
 */
package com.rallavio.penhub2.ui.main;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;

class PenRegisterRunnable implements Runnable {

	final Penhub2Activity activity;

	PenRegisterRunnable(Penhub2Activity a) {
		this.activity = a;
	}

	@Override
	public void run() {
		if (activity.mStateSaved == false) {
			ConfirmDialogs
			.show(activity,
					null,
					"Please register pen first. \nTurn on the pen then click 'OK'",
					new PenRegisterDialogListener(this));
		}
	}

}
