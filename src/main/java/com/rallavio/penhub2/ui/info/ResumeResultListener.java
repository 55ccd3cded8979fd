package com.rallavio.penhub2.ui.info;

import com.rallavio.pen.ErrorListener;

/**
 * Passes the connect thread's error cause, started in onResume, on to the pen state listener.
 */
class ResumeResultListener implements ErrorListener {
    final PenhubInfoFragment fragment;

    ResumeResultListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int cause) {
        fragment.penStateListener.onBatteryLevel(cause);
    }
}
