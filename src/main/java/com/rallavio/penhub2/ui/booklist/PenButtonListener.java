package com.rallavio.penhub2.ui.booklist;

import com.rallavio.pen.ErrorListener;

/**
 * Passes each pen error code unchanged to fragment.penFragment.
 */
class PenButtonListener implements ErrorListener {

    final BookListFragment fragment;

    PenButtonListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onError(int error) {
	fragment.penStateListener.onBatteryLevel(error);
    }

}
