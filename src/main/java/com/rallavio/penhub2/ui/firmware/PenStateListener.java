/*
 * Translates pen manager state changes into message codes for the fragment's handleUiMessage.
 * CONNECTED posts 21, DISCONNECTED posts 23 and CONNECT_FAILED posts 22, and any other state is
 * ignored. The fragment registers it in onResume and passes it with each sendRequest.
 */
package com.rallavio.penhub2.ui.firmware;

import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;

class PenStateListener implements StateReasonListener {
    final FirmwareUpdateFragment fragment;

    PenStateListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(ManagerState managerState, ConnectionReason connectionReason) {
        if(managerState == ManagerState.STATE_CONNECTED) {
            fragment.postEmptyMessage(21);
        } else if(managerState == ManagerState.STATE_DISCONNECTED) {
            fragment.postEmptyMessage(23);
        } else if(managerState == ManagerState.STATE_CONNECT_FAILED) {
            fragment.postEmptyMessage(22);
        }
    }
}
