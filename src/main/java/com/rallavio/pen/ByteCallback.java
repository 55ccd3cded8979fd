/*
 * Callback receiving a type byte and a length byte together.
 */
package com.rallavio.pen;

public interface ByteCallback {
    void onBytes(byte type, byte length);
}
