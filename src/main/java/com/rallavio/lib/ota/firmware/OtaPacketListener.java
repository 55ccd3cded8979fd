/*
 * Receives each raw packet the BLE channel delivers for the upgrade.
 */
package com.rallavio.lib.ota.firmware;

public interface OtaPacketListener {
    public void onPacket(byte[] payload);
}
