/*
 * Callback with separate connect and disconnect notifications, both without arguments.
 */
package com.rallavio.pen;

public interface StatusCallback {

    void onConnect();

    void onDisconnect();
}
