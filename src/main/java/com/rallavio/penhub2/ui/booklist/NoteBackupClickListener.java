/*
 * Backs up the note at the fragment's current main and sub positions after closing any open
 * submenu. Only an Active note is passed to sendNoteToDocument and gets a "backuped" toast; a note
 * in any other state only gets a toast saying it was already backed up.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;

class NoteBackupClickListener implements View.OnClickListener {

    final BookListFragment fragment;

    NoteBackupClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
	fragment.refreshSubMenuAt(fragment.noteListContainer, null);
	fragment.currentCoverAdapter =
		fragment.coverAdapters.get(fragment.mainPosition);
	NoteCursorItem item = fragment.currentCoverAdapter.getNoteCursorItem2(fragment.subPosition);
	// A null item ends the click with no backup and no toast.
	if (item != null) {
	    if (item.state == BookState.Active) {
		AppLog.debug("BookListFragment", "NoteSubMenu_Run [NoteSetting] mNoteBackup for "
			+ item.getName());
		fragment.sendNoteToDocument(item);
		String msg = item.getName() + " is backuped";
		Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
	    } else {
		String msg = item.getName() + " is already backuped";
		Toast.makeText(fragment.getActivity(), msg, Toast.LENGTH_SHORT).show();
	    }
	}
    }

}
