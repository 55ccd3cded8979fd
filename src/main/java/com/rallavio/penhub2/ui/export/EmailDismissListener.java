package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Dismissal while emailSharingTask still runs sets the same cancel flag as the back key.
 */
class EmailDismissListener implements DialogInterface.OnDismissListener {
    final EmailSharingTask task;

    EmailDismissListener(EmailSharingTask task) {
        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        if (task.fragment.emailSharingTask.getStatus() == AsyncTask.Status.RUNNING) {
            Log.e("ParentFragment", "[Evernote] .... Cancelling CommonSharingTask");
            task.fragment.showDialog = true;
        }
    }
}
