/*
 * Turns pen connection-manager state changes into empty messages posted to the owning
 * BookListFragment, so the fragment reacts to each state through its own message handling and not
 * inside this callback. Each listed state maps to one fixed message code, and unlisted states post
 * nothing. The reason argument is received but never read.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;

class ConnectStateListener implements StateReasonListener {

    final BookListFragment fragment;

    ConnectStateListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onStateChanged(ManagerState newState, ConnectionReason reason) {
	AppLog.error("BookListFragment", "PEN:CONNECT - =================================================");
	AppLog.error("BookListFragment", "PEN:CONNECT - onConnectState() - new State -------> " + newState);
	AppLog.error("BookListFragment", "PEN:CMD:STREAM - onConnectState() - new State -------> " + newState);
	// Only the first matching branch runs; the three log lines above are written for every state,
	// including ones that post no message.
	if (newState == ManagerState.STATE_CONNECTING) {
	    fragment.postEmptyMessage(19);
	} else if (newState == ManagerState.STATE_BONDING) {
	    fragment.postEmptyMessage(17);
	} else if (newState == ManagerState.STATE_BOND_FAILED) {
	    fragment.postEmptyMessage(18);
	} else if (newState == ManagerState.STATE_CONNECTED) {
	    fragment.postEmptyMessage(21);
	} else if (newState == ManagerState.STATE_NEW_SESSION) {
	    fragment.postEmptyMessage(20);
	} else if (newState == ManagerState.STATE_CONNECT_FAILED) {
	    fragment.postEmptyMessage(22);
	} else if (newState == ManagerState.STATE_DISCONNECTED) {
	    fragment.postEmptyMessage(23);
	} else if (newState == ManagerState.STATE_SCAN_DONE) {
	    fragment.postEmptyMessage(16);
	} else if (newState == ManagerState.STATE_SCANNING) {
	    fragment.postEmptyMessage(9);
	} else if (newState == ManagerState.STATE_BOND_FAILED) {
	    fragment.postEmptyMessage(23);
	}
    }

}
