package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

class ExportTaskDismissListener implements DialogInterface.OnDismissListener {
	final ExportTask task;

	ExportTaskDismissListener(ExportTask task) {
		this.task = task;
	}

	/**
	 * Dismissing while imageTask is RUNNING sets showDialog, which ExportTask reads as a cancel.
	 */
	public void onDismiss(DialogInterface arg0) {
		if (this.task.fragment.imageTask.getStatus() == AsyncTask.Status.RUNNING) {
			Log.e("ParentFragment", "[Evernote] .... Cancelling mJorteSharingTask");
			this.task.fragment.showDialog = true;
		}
	}
}
