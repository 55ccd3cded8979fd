/*
 * Click handler for START and RETRY. It calls notifyListWaiter, which resets progress and executes
 * an UpdateTask.
 */
package com.rallavio.penhub2.ui.firmware;

import android.view.View;

class RetryClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    RetryClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.notifyListWaiter();
    }
}
