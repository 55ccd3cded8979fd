/*
 * Toggles the share submenu for the current row. When the button turns on, it runs the SHARE
 * action at the current main and sub positions, and for the last note group it also calls
 * notifyListWaiter. When the button turns off, it hides the row's submenu.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.widget.ToggleButton;

import com.rallavio.lib.log.AppLog;

class ShareToggleListener implements View.OnClickListener {

    final BookListFragment fragment;

    ShareToggleListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
	AppLog.info("BookListFragment",
		"[NoteList:mNoteSettingMenu] Share::List index: " + fragment.mainPosition
		+ " List sub index: " + fragment.subPosition);
	AppLog.info("BookListFragment", "[NoteList:mNoteSettingMenu] ===================================");

        ToggleButton toggle = (ToggleButton) view;
	if (toggle.isChecked()) {
	    fragment.runSubMenu(NoteAction.SHARE,
		    fragment.mainPosition, fragment.subPosition);
	    if (fragment.mainPosition == (fragment.noteGroups.size() - 1)) {
		fragment.notifyListWaiter();
	    }
	    // The checked state is set again after runSubMenu so the button matches the branch that
	    // ran.
	    toggle.setChecked(true);
	} else {
	    fragment.runSubMenu(NoteAction.HIDE,
		    fragment.mainPosition, -1);
	    toggle.setChecked(false);
	}
    }

}
