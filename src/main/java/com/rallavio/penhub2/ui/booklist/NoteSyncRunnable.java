/*
 * Backs up one note and keeps its tags in step. It reads the document at the item's index, backs
 * it up under a name from DocumentData.backupName, and refreshes screen metrics. It then reads the
 * document again and renames the note's BOOK tag from the old name to the new one.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.lib.database.DocumentData;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PenhubDataHelper;

class NoteSyncRunnable implements Runnable {

    final BookListFragment fragment;
    private final NoteCursorItem item;

    NoteSyncRunnable(BookListFragment fragment, NoteCursorItem item) {
        this.fragment = fragment;
	this.item = item;
    }

    @Override
    public void run() {
	PenhubDataHelper helper = PenhubDataHelper.getInstance2(fragment.getActivity());
	DocumentData target = helper.getDocumentData(item.index);
	String name = DocumentData.backupName(fragment.getActivity(), target);
	try {
	    helper.backupDocumentById(target.idx, name);
	    fragment.updateScreenMetrics();
	    // The second read is needed because target still holds the name from before the backup.
	    DocumentData newDoc = helper.getDocumentData(item.index);
	    fragment.tagManager.renameTagInNote(newDoc.idx, target.name, newDoc.name,
		    TagCategory.BOOK, fragment.tagListener, "FRAGMENT_TAG_BOOK_LIST");
	} catch (Exception e) {
	    e.printStackTrace();
	    AppLog.error("BookListFragment",
		    "[ADP601][ERROR] doHandleMessage() - " + "Exception.6666 --> "
		    + e.getMessage());
	}
    }

}
