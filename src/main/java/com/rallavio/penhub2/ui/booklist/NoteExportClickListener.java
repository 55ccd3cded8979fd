/*
 * Closes any open submenu, fetches the note at the fragment's current main and sub positions,
 * passes it to postOtherNote, and then shows a short toast naming the note as exported.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;

class NoteExportClickListener implements View.OnClickListener {

    final BookListFragment fragment;

    NoteExportClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.refreshSubMenuAt(fragment.noteListContainer, null);
	fragment.currentCoverAdapter =
		fragment.coverAdapters.get(fragment.mainPosition);
	NoteCursorItem item =
		fragment.currentCoverAdapter.getNoteCursorItem2(fragment.subPosition);
	AppLog.debug("BookListFragment",
		"[NoteList:mNoteSettingMenu] mNoteDelete for " + item.getName());
	fragment.postOtherNote(item);
	String msg = item.getName() + " is exported";
	// The toast appears as soon as postOtherNote returns, and the item is used without a null
	// check, so a note must exist at subPosition.
	Toast.makeText(fragment.getActivity(), msg , Toast.LENGTH_SHORT).show();
    }

}
