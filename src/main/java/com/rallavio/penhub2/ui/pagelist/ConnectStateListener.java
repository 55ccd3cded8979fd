/*
 * Turns pen-manager state changes into empty messages posted through the fragment's
 * postEmptyMessage, with one message code for each recognised state.
 */
package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;

class ConnectStateListener implements StateReasonListener {

    final PageListFragment fragment;

    ConnectStateListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(ManagerState state, ConnectionReason reason) {
        AppLog.debug("PageListFragment", "PEN:CONNECT - =================================================");
        AppLog.debug("PageListFragment", "PEN:CONNECT - onConnectState() - new State -------> " + state);
        // Each state maps to its own code, for example STATE_CONNECTED posts 21 and STATE_SCANNING
        // posts 9; any state not listed here is logged but posts nothing.
        if (state == ManagerState.STATE_CONNECTING) {
            fragment.postEmptyMessage(19);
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
        }
    }

}
