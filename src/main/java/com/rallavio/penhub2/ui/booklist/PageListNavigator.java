/*
 * Handles a selected note by closing any open submenu and then sending a broadcast with the
 * page-list action that carries the note under the page-list extra key.
 */
package com.rallavio.penhub2.ui.booklist;

import android.content.Intent;

import com.rallavio.lib.log.AppLog;

class PageListNavigator implements NoteSelectionListener {

    final BookListFragment fragment;

    PageListNavigator(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onNoteSelected(NoteCursorItem item) {
	fragment.refreshSubMenuAt(fragment.noteListContainer, null);
	Intent intent = new Intent("BR_MSG_ACTION_GO_PAGE_LIST_VIEW");
	intent.putExtra("BUNDLE_KEY_PAGE_LIST", item);
	fragment.getActivity().sendBroadcast(intent);
	AppLog.debug("BookListFragment", "#### Send Broadcast message");
    }
}
