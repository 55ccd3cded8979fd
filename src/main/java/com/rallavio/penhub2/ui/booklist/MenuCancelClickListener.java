/*
 * On click, closes any open note submenu in the fragment's note list by passing a null view to
 * refreshSubMenuAt.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;

class MenuCancelClickListener implements View.OnClickListener {

    final BookListFragment fragment;

    MenuCancelClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.refreshSubMenuAt(fragment.noteListContainer, null);
    }

}
