/*
 * Broadcast receiver that the fragment registers in onResume and removes in onPause. It logs every
 * action it receives and adds a warning for the three pen connection actions. It changes no state.
 */
package com.rallavio.penhub2.ui.overlaycal;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.rallavio.lib.log.AppLog;

class CalReceiver extends BroadcastReceiver {

    private static final String TAG = "OverlayCalViewFragment";

    final OverlayCalFragment fragment;

    CalReceiver(OverlayCalFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        // A null intent or a null action is dropped before any string comparison.
        if (intent == null)
            return;

        String action = intent.getAction();
        if (action == null)
            return;

        AppLog.info(TAG, "OTA::mBroadCastReceiver::received action ---> " + action);

        // The fourth registered action, BR_MSG_ACTION_GO_PAGE_LIST_VIEW, matches no branch, so it
        // is only logged by the line above.
        if (action.equals("PGSDK_BR_MSG_PEN_DISCONNECTED")) {
            AppLog.warn(TAG, "OTA::onDisconnect()");

        } else if (action.equals("PGSDK_BR_MSG_PEN_CONNECTED")) {
            AppLog.warn(TAG, "OTA::onConnect()");
        } else if (action.equals("PGSDK_BR_MSG_PEN_CONNECT_FAILED")) {
            AppLog.warn(TAG, "OTA::onConnectFailed()");
        }
    }
}
