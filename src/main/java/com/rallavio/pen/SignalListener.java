/*
 * Single-method callback with no arguments, so a lambda can implement it.
 */
package com.rallavio.pen;

public interface SignalListener {

    void onSignal();

}
