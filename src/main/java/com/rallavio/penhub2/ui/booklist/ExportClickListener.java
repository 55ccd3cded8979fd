/*
 * Handles the export toggle in a note's settings menu. Checking it asks the fragment to run EXPORT
 * on the note at its current main and sub positions; unchecking runs HIDE for that group. Both
 * positions are read from the shared fragment at click time.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.widget.ToggleButton;

import com.rallavio.lib.log.AppLog;

class ExportClickListener implements View.OnClickListener {
    final BookListFragment fragment;

    ExportClickListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        AppLog.info("BookListFragment", "[NoteList:mNoteSettingMenu] Info::List index: " + fragment.mainPosition + " List sub index: " + fragment.subPosition);
        AppLog.info("BookListFragment", "[NoteList:mNoteSettingMenu] ===================================");
        ToggleButton tb = (ToggleButton)v;

        if (tb.isChecked()) {
            fragment.runSubMenu(NoteAction.EXPORT, fragment.mainPosition, fragment.subPosition);
            // Only the last group in noteGroups triggers notifyListWaiter after the action.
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
