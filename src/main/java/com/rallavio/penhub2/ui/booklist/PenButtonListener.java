package com.rallavio.penhub2.ui.booklist;

import com.rallavio.pen.ErrorListener;

/**
 * Passes each battery level unchanged to the fragment's penStateListener.
 */
class PenButtonListener implements ErrorListener {

    final BookListFragment fragment;

    PenButtonListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onBatteryLevel(int level) {
	fragment.penStateListener.onBatteryLevel(level);
    }

}
