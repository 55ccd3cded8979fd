/*
 * Receives classic Bluetooth discovery results and passes them to the PenManager given at
 * construction. It logs every broadcast first. Only an ACTION_FOUND event received while the pen
 * type is ADP_612 stores the found device on the manager and posts DEVICE_FOUND. The pen type is
 * read through the static PenManager.instance, while the result is written to the manager field.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.rallavio.lib.log.AppLog;

class DeviceFoundReceiver extends BroadcastReceiver{
    final PenManager manager;

    DeviceFoundReceiver(PenManager manager){
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        AppLog.log("PenManager", "PEN:CONNECT:SCAN - BLUETOOTH_DISCOVERY_FOUNDED: penType --> " + PenManager.instance.getPenType() );
        AppLog.log("PenManager", "PEN:CONNECT:SCAN - ---------------------------------------->");

        String action = intent.getAction();
        if((BluetoothDevice.ACTION_FOUND).equals(action) && PenManager.instance.getPenType() == PenType.ADP_612 ) {
            if (PenManager.instance.getPenType() == PenType.ADP_612) {
                // The device is stored before the post, and the post carries no state and no third
                // value.
                manager.foundDevice = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                manager.postStateUpdate(PenAction.DEVICE_FOUND, null, null);
            }
        }
    }
}
