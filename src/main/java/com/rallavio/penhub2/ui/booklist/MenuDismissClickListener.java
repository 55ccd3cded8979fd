/*
 * Closes any open note submenu by redrawing the list container with no selected view.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;

class MenuDismissClickListener implements View.OnClickListener {
    final BookListFragment fragment;

    MenuDismissClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshSubMenuAt(fragment.noteListContainer, null);
    }
}
