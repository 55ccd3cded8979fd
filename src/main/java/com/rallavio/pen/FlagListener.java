/*
 * Single-method callback carrying one boolean flag, so a lambda can implement it.
 */
package com.rallavio.pen;

public interface FlagListener {

    void onFlag(boolean flag);

}
