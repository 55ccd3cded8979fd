/*
 * Runs when the user confirms a share format for the fragment's selectedNote. It loads that note's
 * page list and, only if the list has pages, starts a ShareOtherTask with the chosen format and
 * flag, and keeps the task on the fragment.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.ui.export.ExportFormat;
import com.rallavio.penhub2.ui.export.NoteActionCallback;
import com.rallavio.penhub2.ui.export.ShareOtherTask;

import java.util.ArrayList;

class OtherShareListener implements NoteActionCallback {

    final BookListFragment fragment;

    OtherShareListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(ExportFormat fileType, boolean useData) {
	AppLog.debug("BookListFragment", "mShareOtherChoosed - fileType: " + fileType
		+ " BG? " + !useData);
	PenhubDataHelper helper = PenhubDataHelper.getInstance2(fragment.getActivity());
	// selectedNote must be set before this runs; it is cleared at the end whether or not a task
	// started.
	ArrayList pageItems = helper.getPageDataList(fragment.selectedNote.index);
	if (pageItems != null && pageItems.size() > 0) {
	    fragment.shareOtherTask = new ShareOtherTask(fragment);
	    fragment.shareOtherTask.setExportOptions(fileType, useData);
	    fragment.shareOtherTask.execute(pageItems);
	}
	fragment.selectedNote = null;
    }
}
