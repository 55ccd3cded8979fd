package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.pen.ErrorListener;

class ProgressListener implements ErrorListener {

    final PageListFragment fragment;

    ProgressListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards pen error codes unchanged to the pen fragment's handler.
     */
    @Override
    public void onError(int errorCode) {
        fragment.penStateListener.onBatteryLevel(errorCode);
    }

}
