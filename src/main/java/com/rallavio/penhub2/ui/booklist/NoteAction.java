/*
 * Actions the fragment's runSubMenu accepts. Listeners pass HIDE with sub index -1 when a toggle
 * is unchecked.
 */
package com.rallavio.penhub2.ui.booklist;

public enum NoteAction {
    HIDE, // index 0
    SHARE, // index 1
    BACKUP,
    RESTORE,
    INFO,
    DELETE,
    EXPORT
}
