/*
 * Posted by ImportItemClickListener; shows a confirm dialog that asks whether to import the named
 * file, with ImportConfirmClickListener as its click handler.
 */
package com.rallavio.penhub2.ui.importer;

import java.io.File;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;

class ImportConfirmRunnable implements Runnable {
	final ImportItemClickListener listener;
	private final File file;

	ImportConfirmRunnable(ImportItemClickListener listener, File file) {
		this.listener = listener;
		this.file = file;
	}

	public void run() {
		ConfirmDialogs.showConfirm(this.listener.fragment.getActivity(), null, "Import the " + this.file.getName() + " ?", new ImportConfirmClickListener(this, this.file), null);
	}
}
