/*
 * Callback for the chosen email export format: it saves the current page, then, if there is one,
 * runs a new EmailSharingTask on a one-page list with the chosen format and background option.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.ui.export.EmailSharingTask;
import com.rallavio.penhub2.ui.export.ExportFormat;
import com.rallavio.penhub2.ui.export.NoteActionCallback;

import java.util.ArrayList;

class ShareTypeListener implements NoteActionCallback {
  final PageViewFragment2 pageView;

  ShareTypeListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onConfirm(ExportFormat fileType, boolean withBackground) {
    AppLog.d("PageViewFragment", "shareTypeChoosed - fileType: " + fileType + " BG? " + withBackground);
    pageView.savePageData(pageView.currentPage);
    if (pageView.currentPage != null) {
      ArrayList sharedList = new ArrayList<>();
      sharedList.add(pageView.currentPage);
      if (sharedList != null && !sharedList.isEmpty()){
        // Each confirm replaces emailSharingTask, so the page view keeps only the latest task.
        pageView.emailSharingTask = new EmailSharingTask( pageView );
        pageView.emailSharingTask.setExportOptions(fileType, withBackground);
        pageView.emailSharingTask.execute(sharedList);
      }
    }
  }
}
