/*
 * Reports the start of classic discovery to the PenManager given at construction. It acts on any
 * intent it receives without reading the intent's action. After logging, it posts STATE_SCANNING
 * only when PenManager.instance reports pen type ADP_612.
 */
package com.rallavio.pen;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.rallavio.lib.log.AppLog;

class DiscoveryStartReceiver extends BroadcastReceiver{
    final PenManager manager;

    DiscoveryStartReceiver(PenManager manager){
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        AppLog.log("PenManager", "PEN:CONNECT:SCAN - ---------------------------------------->");
        AppLog.log("PenManager", "PEN:CONNECT:SCAN - BLUETOOTH_DISCOVERY_STARTED : CurState: " + manager.getPenState().toString() );

        if(PenManager.instance.getPenType() == PenType.ADP_612)
            manager.postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_SCANNING, null);
    }
}
