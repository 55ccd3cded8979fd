/*
 * Single-method callback carrying one int value, so a lambda can implement it.
 */
package com.rallavio.pen;

public interface ValueListener {

    void onValue(int value);

}
