package com.rallavio.penhub2.ui.booklist;

import com.rallavio.pen.ErrorListener;

/**
 * Passes pen error codes unchanged to the fragment's penStateListener.
 */
class IndexForwardingListener implements ErrorListener {
    final BookListFragment fragment;

    IndexForwardingListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int code) {
        fragment.penStateListener.onBatteryLevel(code);
    }
}
