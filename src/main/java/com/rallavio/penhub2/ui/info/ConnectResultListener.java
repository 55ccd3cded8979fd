package com.rallavio.penhub2.ui.info;

import com.rallavio.pen.ErrorListener;

/**
 * Passes the connect thread's error cause, started on connect, on to the pen state listener.
 */
class ConnectResultListener implements ErrorListener {
    final PenhubInfoFragment fragment;

    ConnectResultListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int cause) {
        fragment.penStateListener.onBatteryLevel(cause);
    }
}
