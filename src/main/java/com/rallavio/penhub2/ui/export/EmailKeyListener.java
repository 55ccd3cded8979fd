/*
 * Sets the shared showDialog cancel flag when the back key reaches the export progress dialog
 * while the email task is running; exportPages reads that flag after each page.
 */
package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.rallavio.lib.log.AppLog;

/**
 * Turns the back key into the showDialog cancel flag while emailSharingTask is running.
 */
class EmailKeyListener implements DialogInterface.OnKeyListener {
    final EmailSharingTask task;

    EmailKeyListener(EmailSharingTask task) {
        this.task = task;
    }

    @Override
    public boolean onKey(DialogInterface dialog, int keyCode,
                         KeyEvent event) {
        AppLog.print("ParentFragment", "EXPORT::OnKeyEvent ---> " + event.getAction());
        // Every path returns false, so the key is never reported as consumed, and the flag is set
        // on both the down and the up event of one press.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:
                if (task.fragment.emailSharingTask.getStatus() == AsyncTask.Status.RUNNING) {
                    Log.e("ParentFragment", "EXPORT::Cancelling mEmailSharingTask");
                    task.fragment.showDialog = true;
                }
                break;
            default:
                return false;
        }

        return false;
    }
}
