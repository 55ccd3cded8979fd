/*
 * Receives pen manager connection-state changes, logs each one, and turns it into an empty message
 * id posted through the fragment, so the work for that state runs later in
 * PenhubInfoFragment.handleUiMessage rather than inside this callback. The cause argument is never
 * read, and states not tested below post no message.
 */
package com.rallavio.penhub2.ui.info;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;

class ConnectStateListener implements StateReasonListener {
    final PenhubInfoFragment fragment;

    ConnectStateListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(ManagerState state, ConnectionReason cause) {
        AppLog.debug("PenhubInfoFragment", "PEN:CONNECT - =================================================");
        AppLog.debug("PenhubInfoFragment", "PEN:CONNECT - " + "onConnectState() - new State -------> " + state);
        AppLog.debug("PenhubInfoFragment", "PEN:CMD:STREAM - " + "onConnectState() - new State -------> " + state);

        // Ids: connecting 19, bonding 17, bond failed 18, connected 21, new session 20, connect
        // failed 22, disconnected 23, scan done 16, scanning 9; the first seven match the
        // commented cases in handleUiMessage, which has no case for 16 or 9.
        if (state == ManagerState.STATE_CONNECTING) {
            fragment.postEmptyMessage(19);
        } else if (state == ManagerState.STATE_BONDING) {
            fragment.postEmptyMessage(17);
        } else if (state == ManagerState.STATE_BOND_FAILED) {
            fragment.postEmptyMessage(18);
        } else if (state == ManagerState.STATE_CONNECTED) {
            fragment.postEmptyMessage(21);
        } else if (state == ManagerState.STATE_NEW_SESSION) {
            fragment.postEmptyMessage(20);
        } else if (state == ManagerState.STATE_CONNECT_FAILED) {
            fragment.postEmptyMessage(22);
        } else if (state == ManagerState.STATE_DISCONNECTED) {
            fragment.postEmptyMessage(23);
        } else if (state == ManagerState.STATE_SCAN_DONE) {
            fragment.postEmptyMessage(16);
        } else if (state == ManagerState.STATE_SCANNING) {
            fragment.postEmptyMessage(9);
        } else if (state == ManagerState.STATE_BOND_FAILED) {
            fragment.postEmptyMessage(23);
        }
    }
}
