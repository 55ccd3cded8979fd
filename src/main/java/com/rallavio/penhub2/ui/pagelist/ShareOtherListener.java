/*
 * Runs once the user confirms sharing to other targets. It starts a new ShareOtherTask with the
 * chosen format and vector flag, working on the pages already held in selectedPages.
 */
package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.ui.export.ExportFormat;
import com.rallavio.penhub2.ui.export.NoteActionCallback;
import com.rallavio.penhub2.ui.export.ShareOtherTask;

class ShareOtherListener implements NoteActionCallback {

    final PageListFragment fragment;

    ShareOtherListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(ExportFormat option, boolean vector) {
        AppLog.info("PageListFragment", "mShareOtherChoosed - fileType: " + option + " BG? " + vector);
        // The task starts only when pageItems is non-null and non-empty; otherwise the
        // confirmation is dropped without any message.
        if (fragment.pageItems != null && fragment.pageItems.size() > 0) {
            fragment.shareOtherTask = new ShareOtherTask(fragment);
            fragment.shareOtherTask.setExportOptions(option, vector);
            fragment.shareOtherTask.execute(fragment.selectedPages);
        }
    }

}
