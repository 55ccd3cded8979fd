/*
 * Click handler for sharing through evernoteSession. When the user is not logged in it only starts
 * authentication. Otherwise it saves the page, resets the toolbar state and uploads the current
 * page.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class ShareLoginClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  ShareLoginClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    // Authentication does not go on to the upload, so a second click is needed once the user is
    // logged in.
    if (pageView.evernoteSession.isLoggedIn() == false) {
      // Authenticate first
      pageView.evernoteSession.authenticate(pageView.getActivity());
    } else {
      pageView.savePageData(pageView.currentPage);
      pageView.updateActionButtons(ToolbarAction.NONE);
      pageView.showDimmingView2(false);
      pageView.toolbarOffset(true);
      pageView.uploadPageData(pageView.currentPage);
    }
  }
}
