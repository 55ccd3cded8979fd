/*
 * Removes one note: it looks up the note's document by the item's index, deletes it through
 * PenhubDataHelper, refreshes the fragment's screen metrics, and removes the note's tags through
 * the tag manager under the book-list fragment tag.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PenhubDataHelper;

class NoteRefreshRunnable implements Runnable {

    final BookListFragment fragment;
    private final NoteCursorItem item;

    NoteRefreshRunnable(BookListFragment fragment, NoteCursorItem item) {
        this.fragment = fragment;
	this.item = item;
    }

    @Override
    public void run() {
	PenhubDataHelper helper = PenhubDataHelper.getInstance2(fragment.getActivity());
	// This lookup runs outside the try, so an exception here reaches the caller and is not logged.
	DocumentData doc = helper.getDocumentData(item.index);
	try {
	    // Local delete, then metrics refresh, then tagManager. A failure part-way is only logged,
	    // so earlier steps stay done.
	    helper.deleteDocuments(new DocumentData[]{doc});
	    fragment.updateScreenMetrics();
	    fragment.tagManager.removeNoteTags(item.index,
		    fragment.tagListener, "FRAGMENT_TAG_BOOK_LIST");
	} catch (Exception e) {
	    e.printStackTrace();
	    AppLog.error("BookListFragment",
		    "[ADP601][ERROR] doHandleMessage() - " + "Exception.6666 --> "
		    + e.getMessage());
	}
    }

}
