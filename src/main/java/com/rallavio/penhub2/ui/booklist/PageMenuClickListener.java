/*
 * Opens the menu for one row. It refreshes submenus with this row as the given view, hides the
 * submenu at the current mainPosition, then selects the note at this row's index in the container
 * and updates the row's menu state for that note.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;
import android.view.ViewGroup;

class PageMenuClickListener implements View.OnClickListener {

    final BookListFragment fragment;
    private final ViewGroup container;
    private final View aMenuLayout;

    PageMenuClickListener(BookListFragment fragment,
		ViewGroup container, View aMenuLayout) {
        this.fragment = fragment;
	this.container = container;
	this.aMenuLayout = aMenuLayout;
    }

    @Override
    public void onClick(View v) {
	fragment.refreshSubMenuAt(container, aMenuLayout);
	fragment.runSubMenu(NoteAction.HIDE,
		fragment.mainPosition, -1);
	int position = container.indexOfChild(aMenuLayout);
	NoteCursorItem item = fragment.selectNote(position);
	fragment.updateNoteMenuState(aMenuLayout, item);
    }

}
