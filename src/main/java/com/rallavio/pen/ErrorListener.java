package com.rallavio.pen;

/**
 * Single method taking the pen's battery level, so a lambda can implement it.
 */
public interface ErrorListener {

    void onBatteryLevel(int level);

}
