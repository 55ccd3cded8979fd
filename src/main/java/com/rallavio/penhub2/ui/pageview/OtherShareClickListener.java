/*
 * Click handler for sharing to other apps: it removes the dimming, resets the toolbar offset,
 * saves the current page, then opens the confirm dialog, which hands the choice to
 * otherShareCallback.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.penhub2.ui.export.ShareTarget;

class OtherShareClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  OtherShareClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    pageView.showDimmingView2(false);
    pageView.toolbarOffset(false);
    pageView.savePageData(pageView.currentPage);
    pageView.showShareConfirmDialog(ShareTarget.OTHERS, pageView.otherShareCallback);
  }
}
