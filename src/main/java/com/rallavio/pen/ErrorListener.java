package com.rallavio.pen;

/**
 * Single method taking an int code, so a lambda can implement it.
 */
public interface ErrorListener {

    void onError(int errorCode);

}
