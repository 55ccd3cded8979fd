package com.rallavio.penhub2.ui.export;

import android.content.DialogInterface;
import android.os.AsyncTask;
import android.util.Log;

/**
 * Dismissing the progress dialog while shareOtherTask runs sets the cancel flag. The flag is
 * checked after each page.
 */
class DismissCancelListener implements DialogInterface.OnDismissListener {
    final ShareOtherTask task;

    DismissCancelListener(ShareOtherTask task) {

        this.task = task;
    }

    @Override
    public void onDismiss(DialogInterface arg0) {

        if (task.fragment.shareOtherTask.getStatus() == AsyncTask.Status.RUNNING )   {
            Log.e("ParentFragment", "EXPORT::Cancelling CommonSharingTask");
            task.fragment.showDialog = true;
        }
    }
}
