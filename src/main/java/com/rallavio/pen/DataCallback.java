/*
 * Receives typed short values through onData and a separate onDone signal.
 */
package com.rallavio.pen;

public interface DataCallback {

    void onData(byte type, short data);

    void onDone();
}
