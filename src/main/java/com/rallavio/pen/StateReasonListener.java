/*
 * Callback receiving a ManagerState paired with a ConnectionReason.
 */
package com.rallavio.pen;

public interface StateReasonListener {

    void onStateChanged(ManagerState state, ConnectionReason reason);
}
