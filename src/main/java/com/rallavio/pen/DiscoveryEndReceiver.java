/*
 * Reports the end of classic Bluetooth discovery to the PenManager given at construction. Every
 * received intent is logged along with the current pen state. Only ACTION_DISCOVERY_FINISHED posts
 * UPDATE_STATE with STATE_SCAN_DONE, whatever the pen type.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.rallavio.lib.log.AppLog;

class DiscoveryEndReceiver extends BroadcastReceiver{
    final PenManager manager;

    DiscoveryEndReceiver(PenManager manager){
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("PenManager", "PEN:CONNECT:SCAN - BLUETOOTH_DISCOVERY_FINISHED : CurState: " + manager.getPenState().toString() );
        AppLog.log("PenManager", "PEN:CONNECT:SCAN - ---------------------------------------->");

        String action = intent.getAction();
        if(BluetoothAdapter.ACTION_DISCOVERY_FINISHED.equals(action)) {
            manager.postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_SCAN_DONE, null);
        }
    }

}
