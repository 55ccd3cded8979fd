package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.pen.ErrorListener;

class ColumnCountListener implements ErrorListener {

    final PageListFragment fragment;

    ColumnCountListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes pen error codes unchanged to the pen fragment's handler.
     */
    @Override
    public void onError(int errorCode) {
        fragment.penStateListener.onBatteryLevel(errorCode);
    }

}
