/*
 * Runs once the user confirms e-mail sharing. It starts a new EmailSharingTask with the chosen
 * format and vector flag, working on the pages already held in selectedPages.
 */
package com.rallavio.penhub2.ui.pagelist;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.ui.export.ExportFormat;
import com.rallavio.penhub2.ui.export.EmailSharingTask;
import com.rallavio.penhub2.ui.export.NoteActionCallback;

class ShareTypeListener implements NoteActionCallback {

    final PageListFragment fragment;

    ShareTypeListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onConfirm(ExportFormat option, boolean vector) {
        AppLog.info("PageListFragment", "shareTypeChoosed - fileType: " + option + " BG? " + !vector);
        // The task starts only when pageItems is non-null and non-empty, and each confirmation
        // replaces the task held in emailSharingTask.
        if (fragment.pageItems != null && fragment.pageItems.size() > 0) {
            fragment.emailSharingTask = new EmailSharingTask(fragment);
            fragment.emailSharingTask.setExportOptions(option, vector);
            fragment.emailSharingTask.execute(fragment.selectedPages);
        }
    }

}
