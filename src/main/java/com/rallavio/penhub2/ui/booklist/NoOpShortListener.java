/*
 * Pen ShortListener whose onShort ignores every value it receives.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.pen.ShortListener;

class NoOpShortListener implements ShortListener {
    final BookListFragment fragment;

    NoOpShortListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onShort(short s) {
    }
}
