/*
 * BLE scan callback that passes matching devices to the manager. A device whose name contains
 * "611", "PG MODEM" or "PGMODEM" is stored in foundDevice, and updateState(DEVICE_FOUND) is called
 * directly rather than through postStateUpdate.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

class LeScanHandler implements BluetoothAdapter.LeScanCallback{
    final PenManager manager;

    LeScanHandler(PenManager manager){
        this.manager = manager;
    }

    @Override
    public void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {

        // Devices that advertise no name are skipped, which also keeps contains() from being
        // called on null.
        if(device.getName() != null) {

            if (device.getName().contains("611") || device.getName().contains("PG MODEM") || device.getName().contains("PGMODEM")) {
                manager.foundDevice = device;
                manager.updateState(PenAction.DEVICE_FOUND);
            }
        }
    }
}
