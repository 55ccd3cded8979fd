/*
 * Click handler for the CANCEL button. It stops the running task as a user interrupt, which resets
 * progress and offers RETRY.
 */
package com.rallavio.penhub2.ui.firmware;

import android.view.View;

class CancelClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    CancelClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.stopUpdateTask(AbortReason.REASON_USER_INTERRUPTED);

    }
}
