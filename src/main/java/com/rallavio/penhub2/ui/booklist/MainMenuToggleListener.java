/*
 * Flips the open state of the main menu for the fragment's current group. It inverts both the
 * Boolean in menuFlags and the MenuItemState in subPositions, so the two stay in step. It then
 * redraws the submenu area with no selected view.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class MainMenuToggleListener implements View.OnClickListener {
    final BookListFragment fragment;

    MainMenuToggleListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // mainPosition must be a valid index into menuFlags and subPositions, which hold one entry
        // per group.
        boolean newValue = !(Boolean) fragment.menuFlags.get(fragment.mainPosition);
        fragment.menuFlags.set(fragment.mainPosition, newValue);
        MenuItemState itemState = (MenuItemState) fragment.subPositions.get(fragment.mainPosition);
        itemState.checked = !itemState.checked;
        fragment.subPositions.set(fragment.mainPosition, itemState);
        fragment.refreshSubMenuAt(fragment.noteListContainer, null);
        AppLog.info("BookListFragment", "[NoteList:mNoteSettingMenu]  mNoteMainMenuContainer() is clicked");
    }
}
