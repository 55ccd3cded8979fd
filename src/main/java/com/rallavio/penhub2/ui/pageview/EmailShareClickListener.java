package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.penhub2.ui.export.ShareTarget;

class EmailShareClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  EmailShareClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    pageView.updateActionButtons(ToolbarAction.NONE);
    pageView.showDimmingView2(false);
    pageView.toolbarOffset(true);
    pageView.savePageData(pageView.currentPage);

    // The confirm dialog hands the user's choice to emailShareCallback, and nothing is sent until
    // then.
    pageView.showShareConfirmDialog(ShareTarget.EMAIL, pageView.emailShareCallback);
  }
}
