/*
 * Back-press condition that the fragment registers with the activity. isSatisfied returns true
 * only in STATE_STARTED, after it shows a confirm dialog whose buttons go to ConfirmCancelListener
 * or DeclineCancelListener. In every other state it shows a toast and returns false. READY,
 * INTERRUPTED and UPLOADED all get the cancelled toast, and only DONE gets the completed one.
 */
package com.rallavio.penhub2.ui.firmware;

import android.widget.Toast;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;
import com.rallavio.penhub2.ui.main.Condition;

class BackKeyHandler implements Condition {
    final FirmwareUpdateFragment fragment;

    BackKeyHandler(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean isSatisfied() {
        boolean handled = false;
        if(fragment.state == UpdateState.STATE_STARTED) {
            ConfirmDialogs.show(fragment.getActivity(), null, "Firmware update is on progress. Would you cancel it?", new ConfirmCancelListener(this), new DeclineCancelListener(this));
            handled = true;
        } else if(fragment.state == UpdateState.STATE_DONE) {
            Toast.makeText(fragment.getActivity(), "Firmware update is completed", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(fragment.getActivity(), "Firmware update is cancelled", Toast.LENGTH_SHORT).show();
        }
        return handled;
    }
}
