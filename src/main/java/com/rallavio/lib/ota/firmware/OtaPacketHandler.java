/*
 * Forwards each packet from the BLE channel to the manager's dispatch, dropping packets once the
 * upgrade is aborted.
 */
package com.rallavio.lib.ota.firmware;

class OtaPacketHandler implements OtaPacketListener {
    final OtaManager owner;

    OtaPacketHandler(OtaManager owner) {
        this.owner = owner;
    }

    @Override
    public void onPacket(byte[] payload) {
        if(owner.aborted == false) {
            owner.dispatch(payload);
        }
    }
}
