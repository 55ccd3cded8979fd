/*
 * Back-key listener for ExportTask's progress dialog: keyCode 4 is KEYCODE_BACK, and a press while
 * the fragment's imageTask is RUNNING sets showDialog, which exportPages and showResult read as a
 * cancel. Returning false leaves the key unconsumed.
 */
package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.rallavio.lib.log.AppLog;

class ExportTaskKeyListener implements android.content.DialogInterface.OnKeyListener {
	final ExportTask task;

	ExportTaskKeyListener(ExportTask task) {
		this.task = task;
	}

	public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		AppLog.debug("ParentFragment", "EXPORT::OnKeyEvent ---> " + event.getAction());
		if (keyCode == 4 && this.task.fragment.imageTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e("ParentFragment", "EXPORT::Cancelling mJorteSharingTask");
			this.task.fragment.showDialog = true;
		}
		return false;
	}
}
