/*
 * Relays pen battery-level callbacks from the pen library's ErrorListener to the fragment's
 * penStateListener and adds no handling of its own.
 */
package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.pen.ErrorListener;

class ColumnCountListener implements ErrorListener {

    final PageListFragment fragment;

    ColumnCountListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    /**
     * Passes battery levels unchanged to the fragment's penStateListener.
     */
    @Override
    public void onBatteryLevel(int level) {
        fragment.penStateListener.onBatteryLevel(level);
    }

}
