/*
 * Runs when a share format is confirmed for the fragment's selectedNote. It loads that note's
 * pages and, only if there are any, starts an EmailSharingTask with the chosen format and flag and
 * keeps it on the fragment. selectedNote is cleared afterwards in both cases, so it must be set
 * again before each confirm.
 */
package com.rallavio.penhub2.ui.booklist;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PenhubDataHelper;
import com.rallavio.penhub2.ui.export.EmailSharingTask;
import com.rallavio.penhub2.ui.export.ExportFormat;
import com.rallavio.penhub2.ui.export.NoteActionCallback;

import java.util.ArrayList;

class ShareTypeListener implements NoteActionCallback {

    final BookListFragment fragment;

    ShareTypeListener(BookListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(ExportFormat fileType, boolean useData) {
	AppLog.debug("BookListFragment", "shareTypeChoosed - fileType: " + fileType
		+ " BG? " + !useData);
	PenhubDataHelper helper = PenhubDataHelper.getInstance2(fragment.getActivity());
	ArrayList pageItems = helper.getPageDataList(fragment.selectedNote.index);
	if (pageItems != null && pageItems.size() > 0) {
	    fragment.emailSharingTask = new EmailSharingTask(fragment);
	    fragment.emailSharingTask.setExportOptions(fileType, useData);
	    fragment.emailSharingTask.execute(pageItems);
	}
	fragment.selectedNote = null;
    }
}
