/*
 * Callback with start, finish (with a success flag) and stop notifications.
 */
package com.rallavio.pen;

public interface ManagerCallback {

    void onStart();

    void onFinish(boolean success);

    void onStop();
}
