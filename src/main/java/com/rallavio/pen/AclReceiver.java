/*
 * Turns Bluetooth link and adapter broadcasts into state updates on the PenManager given at
 * construction. Link connect and disconnect events count only for the manager's target device and
 * only when the pen type is not ADP_611; they set or clear bleBondReady before calling
 * postStateUpdate. An adapter switching on posts STATE_DISCONNECTED, and switching off posts
 * STATE_BLUETOOTH_OFF. Any other action or adapter state is ignored.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import com.rallavio.lib.log.AppLog;

class AclReceiver extends BroadcastReceiver{
    final PenManager manager;

    AclReceiver(PenManager manager){
        this.manager = manager;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if(action.equals(BluetoothDevice.ACTION_ACL_CONNECTED)){
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // Logs every link connection on the phone, including ones that turn out not to be the
            // target device.
            AppLog.log("PenManager",  "PEN:CONNECT - ACTION_ACL_CONNECTED " + device.getName() + " Cur State: "+ manager.getPenState());
            // The null check on targetDevice comes first, so its address is only read once a
            // target is set.
            if (manager.targetDevice!=null && device.getAddress().equals(manager.targetDevice.getAddress()) && manager.getPenType()!= PenType.ADP_611) {
                // The flag is set before the update is posted, so it already holds when
                // ACL_CONNECTED is handed over.
                manager.bleBondReady = true;
                manager.postStateUpdate(PenAction.ACL_CONNECTED, null, null);
            }
        }
        else if(action.equals(BluetoothDevice.ACTION_ACL_DISCONNECTED)){
            BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);

            // A disconnect is matched against manager.getAddress(), not against the target
            // device's address, and still only while targetDevice is set.
            if (manager.targetDevice!=null && device.getAddress().equals(manager.getAddress()) && manager.getPenType()!= PenType.ADP_611) {
                AppLog.log("PenManager",  "PEN:CONNECT:DISC - ACTION_ACL_DISCONNECTED " + device.getName() + " Cur State: "+ manager.getPenState());
                manager.bleBondReady = false;
                manager.postStateUpdate(PenAction.ACL_DISCONNECTED, ManagerState.STATE_DISCONNECTED, null);
            }
        }
        // Adapter state changes carry the new state code in EXTRA_STATE
        else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
            manager.postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_DISCONNECTED, null);
        else if (action.equals(BluetoothAdapter.ACTION_STATE_CHANGED) && intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF) {
            manager.postStateUpdate(PenAction.UPDATE_STATE, ManagerState.STATE_BLUETOOTH_OFF, null);
        }
    }
}
