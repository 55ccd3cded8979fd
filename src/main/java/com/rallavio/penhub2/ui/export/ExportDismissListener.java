package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

class ExportDismissListener implements DialogInterface.OnDismissListener {
	final EvernoteUploadTask fragmentRef;

	ExportDismissListener(EvernoteUploadTask fragmentRef2) {
		this.fragmentRef = fragmentRef2;
	}

	/**
	 * Dismissing while uploadTask is still RUNNING raises the same showDialog flag as the back key.
	 */
	public void onDismiss(DialogInterface arg0) {
		if (this.fragmentRef.fragment.uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e("ParentFragment", "[Evernote] .... Cancelling EvernoteSaveTask");
			this.fragmentRef.fragment.showDialog = true;
		}
	}
}
