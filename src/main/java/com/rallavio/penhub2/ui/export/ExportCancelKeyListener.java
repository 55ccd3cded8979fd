/*
 * Back-key listener for a progress dialog tied to an EvernoteUploadTask; it reaches that task's
 * fragment to check uploadTask and to raise the shared showDialog flag.
 */
package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.rallavio.lib.log.AppLog;

class ExportCancelKeyListener implements android.content.DialogInterface.OnKeyListener {
	final EvernoteUploadTask fragmentRef;

	ExportCancelKeyListener(EvernoteUploadTask fragmentRef2) {
		this.fragmentRef = fragmentRef2;
	}

	/**
	 * Android calls this for both key-down and key-up, so one back press may set the flag twice,
	 * which changes nothing.
	 */
	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		AppLog.debug("ParentFragment", "EXPORT::OnKeyEvent ---> " + event.getAction());
		// Pressing back while uploadTask runs sets showDialog, the flag ExportTask treats as cancelled.
		if (keyCode == KeyEvent.KEYCODE_BACK && this.fragmentRef.fragment.uploadTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e("ParentFragment", "EXPORT::Cancelling mEvernoteSaveTask");
			this.fragmentRef.fragment.showDialog = true;
		}
		// Returning false leaves the key unconsumed, so the dialog's own key handling still runs.
		return false;
	}
}
