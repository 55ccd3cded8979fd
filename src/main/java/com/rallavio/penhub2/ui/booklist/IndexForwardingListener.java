/*
 * Keeps a reference to the fragment and reads penStateListener on every callback. That listener
 * must therefore be set before any battery level arrives.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.pen.ErrorListener;

/**
 * Passes battery levels unchanged to the fragment's penStateListener.
 */
class IndexForwardingListener implements ErrorListener {
    final BookListFragment fragment;

    IndexForwardingListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatteryLevel(int level) {
        fragment.penStateListener.onBatteryLevel(level);
    }
}
