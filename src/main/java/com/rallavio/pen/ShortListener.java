/*
 * Single-method callback carrying one short value, so a lambda can implement it.
 */
package com.rallavio.pen;

public interface ShortListener {
    void onShort(short inValue);
}
