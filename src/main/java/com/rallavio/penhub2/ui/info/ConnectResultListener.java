package com.rallavio.penhub2.ui.info;

import com.rallavio.pen.ErrorListener;

/**
 * Passes the battery level asked for by the connect thread, started on connect, on to the pen
 * state listener.
 */
class ConnectResultListener implements ErrorListener {
    final PenhubInfoFragment fragment;

    ConnectResultListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatteryLevel(int level) {
        fragment.penStateListener.onBatteryLevel(level);
    }
}
