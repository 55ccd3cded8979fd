package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;
import android.view.KeyEvent;

import com.rallavio.lib.log.AppLog;

/**
 * Back sets the cancel flag only while shareOtherTask is running. Returning false lets the dialog
 * handle the key as usual.
 */
class KeyCancelListener implements DialogInterface.OnKeyListener {
    final ShareOtherTask task;

    KeyCancelListener(ShareOtherTask task) {
        this.task = task;
    }

    @Override
    public boolean onKey(DialogInterface arg0, int keyCode, KeyEvent event) {
        AppLog.log("ParentFragment", "EXPORT::OnKeyEvent ---> " + event.getAction());

        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if ( task.fragment.shareOtherTask.getStatus() == AsyncTask.Status.RUNNING )  {
                Log.e("ParentFragment", "EXPORT::Cancelling CommonSharingTask");
                task.fragment.showDialog = true;
            }
        }

        return false;
    }
}
