/*
 * Snapshot of a scanned BluetoothDevice: name and address are read once at construction, so later
 * changes on the device are not reflected.
 */
package com.rallavio.penhub2.ui.penregister;

import android.bluetooth.BluetoothDevice;

public class PenScanResult {
    public String name;
    public String address;
    public BluetoothDevice device;
    
    public PenScanResult( BluetoothDevice device )
    {
        this.device = device;
        this.name = device.getName();
        this.address = device.getAddress();
    }
}
