/*
 * Reports a connection flag that starts false and that no method here changes.
 */
package com.rallavio.lib.device;

public class PenDevice {
    private boolean connected = false;

    public boolean isConnected() {
        return this.connected;
    }
}
