/*
 * Plain holder tying a HID manager to an offset, a count taken from the length argument, and a
 * mode.
 */
package com.rallavio.lib.hid.bluetooth;

public class HidPacketHeader {

    final HidBluetoothManager owner;
    int offset;
    int count;
    int mode;

    HidPacketHeader(HidBluetoothManager owner, int offset, int length, int mode) {
        this.owner = owner;
        this.offset = offset;
        this.count = length;
        this.mode = mode;
    }
}
