/*
 * Single-method callback receiving a PenInfo, so a lambda can implement it.
 */
package com.rallavio.pen;

public interface PenInfoListener {

    void onPenInfo(PenInfo info);

}
