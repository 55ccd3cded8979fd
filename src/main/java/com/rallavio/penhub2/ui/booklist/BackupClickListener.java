/*
 * Handles a click on the backup/restore toggle in a note's settings menu. It looks up the note at
 * the fragment's sub position in the current cover adapter, then asks the fragment to run BACKUP,
 * RESTORE or HIDE. The choice depends on whether that note is Active and whether the toggle is now
 * checked. Every position is read from the shared fragment at click time, so those fields must
 * already point at the tapped note.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.widget.ToggleButton;

import com.rallavio.lib.log.AppLog;

class BackupClickListener implements View.OnClickListener {
    final BookListFragment fragment;

    BackupClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.info("BookListFragment", "[NoteList:mNoteSettingMenu] Backup::List index: " + fragment.mainPosition + " List sub index: " + fragment.subPosition);
        AppLog.info("BookListFragment", "[NoteList:mNoteSettingMenu] ===================================");
        NoteCursorItem item;
        ToggleButton tb = (ToggleButton)v;
        // The item comes from currentCoverAdapter, so that adapter must belong to the group at
        // mainPosition. A null item stops the click after one error log.
        item = fragment.currentCoverAdapter.getNoteCursorItem2(fragment.subPosition);

        if ( item == null) {
            AppLog.error("BookListFragment", "[NoteList:mNoteSettingBtn] something strange!!!");
            return;
        }

        // Only Active notes are offered BACKUP; a note in any other state (Backup, Temp, Imported,
        // None) gets RESTORE instead.
        if (BookState.Active == item.state) {
            if (tb.isChecked()) {
                fragment.runSubMenu(NoteAction.BACKUP, fragment.mainPosition, fragment.subPosition);
                // The list waiter is notified only for the last group; with 3 groups that is
                // mainPosition 2.
                if (fragment.mainPosition == fragment.noteGroups.size()-1) {
                    fragment.notifyListWaiter();
                }
                tb.setChecked(true);
            } else {
                // Unchecking runs HIDE for the whole group, passing -1 as the sub index.
                fragment.runSubMenu(NoteAction.HIDE, fragment.mainPosition, -1);
                tb.setChecked(false);
            }
        } else { // restore is needed
            if (tb.isChecked()) {
                fragment.runSubMenu(NoteAction.RESTORE, fragment.mainPosition, fragment.subPosition);
                if (fragment.mainPosition == fragment.noteGroups.size()-1) {
                    fragment.notifyListWaiter();
                }
                tb.setChecked(true);
            } else {
                fragment.runSubMenu(NoteAction.HIDE, fragment.mainPosition, -1);
                tb.setChecked(false);
            }
        }
    }

}
