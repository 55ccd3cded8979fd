package com.rallavio.penhub2.ui.info;

import com.rallavio.pen.ErrorListener;

/**
 * Passes the battery level asked for by the connect thread, started in onResume, on to the pen
 * state listener.
 */
class ResumeResultListener implements ErrorListener {
    final PenhubInfoFragment fragment;

    ResumeResultListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatteryLevel(int level) {
        fragment.penStateListener.onBatteryLevel(level);
    }
}
