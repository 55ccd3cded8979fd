/*
 * Positive-button handler for the import confirmation: it reaches the activity through the
 * runnable's listener's fragment and asks it to import the chosen file. The host activity must be
 * a Penhub2Activity, or the cast throws.
 */
package com.rallavio.penhub2.ui.importer;

import android.content.DialogInterface;

import com.rallavio.penhub2.ui.main.Penhub2Activity;

import java.io.File;

class ImportConfirmClickListener implements DialogInterface.OnClickListener {
	final ImportConfirmRunnable runnable;
	private final File file;

	ImportConfirmClickListener(ImportConfirmRunnable runnable, File file) {
		this.runnable = runnable;
		this.file = file;
	}

	public void onClick(DialogInterface dialog, int id) {
		((Penhub2Activity)this.runnable.listener.fragment.getActivity()).importFile(this.file);
	}
}
