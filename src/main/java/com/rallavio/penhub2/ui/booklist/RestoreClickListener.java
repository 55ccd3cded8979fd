/*
 * Restores a backed-up note. It closes the submenu and makes the current group's adapter current,
 * then sends the first Active note of that group through sendNoteToDocument. If the selected note
 * is in Backup state it is saved through saveNoteDocument, and a toast reports the result either
 * way.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;

class RestoreClickListener implements View.OnClickListener {
    final BookListFragment fragment;

    RestoreClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.debug("BookListFragment", "OnListenerDoRestore() - clicked");
        fragment.refreshSubMenuAt(fragment.noteListContainer, null);
        // Reassigns currentCoverAdapter from coverAdapters at mainPosition, so later listeners
        // also use this group's adapter.
        fragment.currentCoverAdapter = (NotePagerAdapter) fragment.coverAdapters.get(fragment.mainPosition);
        // Only the first Active note found is sent, because the loop breaks after it.
        for (int k = 0; k < fragment.currentCoverAdapter.getCount(); k++) {
            NoteCursorItem item = fragment.currentCoverAdapter.getNoteCursorItem2(k);
            if (item.state == BookState.Active) {
                AppLog.debug("BookListFragment", "OnListenerDoRestore() " + item.getName() + " is activated." +
                        " backup it first.");
                fragment.sendNoteToDocument(item);
                break;
            }
        }
        NoteCursorItem item = fragment.currentCoverAdapter.getNoteCursorItem2(fragment.subPosition);
        // A null selected item ends the click with no toast.
        if (item != null) {
            if(item.state == BookState.Backup) {
                AppLog.debug("BookListFragment", "OnListenerDoRestore() " + item.getName());

                fragment.saveNoteDocument(item);
                Toast.makeText(fragment.getActivity(), item.getName() + " is restored", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(fragment.getActivity(), item.getName() + " is already activated", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
