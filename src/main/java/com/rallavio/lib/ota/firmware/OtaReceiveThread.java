/*
 * Runs one received packet through the manager's handleResponse on its own thread; a null packet
 * does nothing, and the returned result is discarded.
 */
package com.rallavio.lib.ota.firmware;

class OtaReceiveThread extends Thread {
    final OtaManager owner;
    byte[] payload = null;

    public OtaReceiveThread(OtaManager owner, byte[] payload) {
        super();
        this.owner = owner;
        this.payload = payload;
    }

    @Override
    public void run() {
        if(payload != null) {
            owner.handleResponse(payload);
        }
    }
}
