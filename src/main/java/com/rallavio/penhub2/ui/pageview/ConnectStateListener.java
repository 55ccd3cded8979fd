/*
 * Turns pen connection-state changes into empty messages posted on the fragment, with one message
 * code per state, so the fragment handles each state through its own message handling. Any state
 * not listed below is logged but posts nothing.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.ConnectionReason;
import com.rallavio.pen.ManagerState;
import com.rallavio.pen.StateReasonListener;

class ConnectStateListener implements StateReasonListener {
  final PageViewFragment fragment;

  ConnectStateListener(PageViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onStateChanged(ManagerState newState, ConnectionReason reason) {
    AppLog.i("BasePageViewFragment", "PEN:CONNECT - =================================================");
    AppLog.i("BasePageViewFragment", "PEN:CONNECT - onConnectState() - new State -------> " + newState);
    // The codes do not follow state order. For example, STATE_CONNECTING posts 19 and
    // STATE_NEW_SESSION posts 20, so match a state by its code here and not by its position.
    if (newState == ManagerState.STATE_CONNECTING) {
      fragment.postEmptyMessage(19);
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
    } else if (newState == ManagerState.STATE_STREAM_PAUSED) {
      fragment.postEmptyMessage(24);
    }
  }
}
