/*
 * On click, it closes any open submenu, fetches the note at the fragment's current main and sub
 * positions, logs its name and passes it to the fragment.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class NoteRemoveClickListener implements View.OnClickListener {

    final BookListFragment fragment;

    NoteRemoveClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.refreshSubMenuAt(fragment.noteListContainer, null);
	fragment.currentCoverAdapter =
		fragment.coverAdapters.get(fragment.mainPosition);
	// The item has no null check, so a note must exist at subPosition in the current adapter.
	NoteCursorItem item = fragment.currentCoverAdapter.getNoteCursorItem2(fragment.subPosition);
	AppLog.debug("BookListFragment", "[NoteList:mNoteSettingMenu] mNoteDelete for "
		+ item.getName());
	// Calls otherShareNote, whereas NoteDeleteClickListener calls emailNote.
	fragment.otherShareNote(item);
    }

}
