/*
 * Callback that NotePagerAdapter uses to report a note whose page header was tapped.
 */
package com.rallavio.penhub2.ui.booklist;

public interface NoteSelectionListener {
    void onNoteSelected(NoteCursorItem item);
}
