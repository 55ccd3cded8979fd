/*
 * Single-method callback given a BluetoothDevice, so a lambda can implement it.
 */
package com.rallavio.pen;

import android.bluetooth.BluetoothDevice;

public interface DeviceListener {
    void onDevice(BluetoothDevice device);
}
