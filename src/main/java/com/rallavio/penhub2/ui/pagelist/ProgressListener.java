/*
 * Forwards pen battery-level callbacks from the pen library's ErrorListener to the fragment's
 * penStateListener and does nothing else.
 */
package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.pen.ErrorListener;

class ProgressListener implements ErrorListener {

    final PageListFragment fragment;

    ProgressListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Forwards battery levels unchanged to the fragment's penStateListener.
     */
    @Override
    public void onBatteryLevel(int level) {
        fragment.penStateListener.onBatteryLevel(level);
    }

}
