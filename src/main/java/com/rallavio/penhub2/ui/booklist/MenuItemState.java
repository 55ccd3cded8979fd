/*
 * Per-group menu record kept in the fragment's subPositions list. MainMenuToggleListener flips
 * checked on each click.
 */
package com.rallavio.penhub2.ui.booklist;

class MenuItemState {
    final BookListFragment owner;
    public boolean checked;
    public int position;

    public MenuItemState(BookListFragment fragment, boolean isChecked, int position) {
        owner = fragment;
        checked = isChecked;
        this.position = position;
    }
}
