/*
 * On click, it closes any open submenu, fetches the note at the fragment's current main and sub
 * positions, logs its name and passes it to emailNote.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class NoteDeleteClickListener implements View.OnClickListener {

    final BookListFragment fragment;

    NoteDeleteClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.refreshSubMenuAt(fragment.noteListContainer, null);
	fragment.currentCoverAdapter =
		fragment.coverAdapters.get(fragment.mainPosition);
	NoteCursorItem item = fragment.currentCoverAdapter.getNoteCursorItem2(fragment.subPosition);
	AppLog.debug("BookListFragment", "[NoteList:mNoteSettingMenu] mNoteDelete for "
		+ item.getName());
	fragment.emailNote(item);
    }

}
