package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.ui.export.ExportFormat;
import com.rallavio.penhub2.ui.export.NoteActionCallback;
import com.rallavio.penhub2.ui.export.ShareOtherTask;

import java.util.ArrayList;

class OtherShareTypeListener implements NoteActionCallback {
  final PageViewFragment2 pageView;

  OtherShareTypeListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onConfirm(ExportFormat fileType, boolean withBackground) {
    AppLog.d("PageViewFragment", "mShareOtherChoosed - fileType: " + fileType + " BG? " + withBackground);
    // A null current page skips the export. Each choice replaces shareOtherTask with a new
    // ShareOtherTask, so only the latest task stays referenced.
    if (pageView.currentPage != null) {
      ArrayList sharedList = new ArrayList<>();
      sharedList.add(pageView.currentPage);
      pageView.shareOtherTask = new ShareOtherTask( pageView );
      pageView.shareOtherTask.setExportOptions(fileType, withBackground);
      pageView.shareOtherTask.execute(sharedList);
    }
  }
}
