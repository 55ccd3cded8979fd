/*
 * Dialog click listener whose onClick ignores both the dialog and the button pressed.
 */
package com.rallavio.penhub2.ui.main;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

	final Penhub2Activity activity;

	NoOpDialogListener(Penhub2Activity a) {
		this.activity = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
	}

}
