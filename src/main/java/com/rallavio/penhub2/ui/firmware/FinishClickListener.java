/*
 * Click handler that ends the update as completed. It has an effect only while the fragment holds
 * an update task.
 */
package com.rallavio.penhub2.ui.firmware;

import android.view.View;

class FinishClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    FinishClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.stopUpdateTask(AbortReason.REASON_UPDATE_COMPLETED);
    }
}
