/*
 * Dialog handler for confirming the cancel. It stops the task first, which moves state from
 * STARTED to INTERRUPTED while a task exists, and then repeats the back press, which now finds a
 * state other than STARTED.
 */
package com.rallavio.penhub2.ui.firmware;

import android.content.DialogInterface;

class ConfirmCancelListener implements DialogInterface.OnClickListener {
    final BackKeyHandler backKeyHandler;

    ConfirmCancelListener(BackKeyHandler backKeyHandler) {
        this.backKeyHandler = backKeyHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        backKeyHandler.fragment.stopUpdateTask(AbortReason.REASON_USER_INTERRUPTED);
        backKeyHandler.fragment.getActivity().onBackPressed();
    }
}
