/*
 * Click handler for one page's header image: it stores the note at its fixed position as the
 * adapter's currentItem and passes it to the adapter's selection listener.
 */
package com.rallavio.penhub2.ui.booklist;

import android.view.View;

class NotePageClickListener implements View.OnClickListener {

    final NotePagerAdapter owner;
    private final int position;

    NotePageClickListener(NotePagerAdapter owner, int position) {
        this.owner = owner;
	this.position = position;
    }

    @Override
    public void onClick(View v) {
	owner.currentItem = owner.noteList.getItem(position);
	owner.listener.onNoteSelected(owner.currentItem);
    }
}
