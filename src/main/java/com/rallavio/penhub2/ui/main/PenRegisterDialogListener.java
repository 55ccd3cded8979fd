/*
 * On confirm, shows the fragment tagged FRAGMENT_TAG_PEN_REGSITER through the activity of the
 * PenRegisterRunnable that built the dialog.
 */
package com.rallavio.penhub2.ui.main;

import android.content.DialogInterface;

// opens the pen registration screen
class PenRegisterDialogListener implements DialogInterface.OnClickListener {

	final PenRegisterRunnable owner;

	PenRegisterDialogListener(PenRegisterRunnable a) {
		this.owner = a;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {
		owner.activity.showFragmentByTag("FRAGMENT_TAG_PEN_REGSITER");
	}

}
