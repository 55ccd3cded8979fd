/*
 * Click handler that saves the current page, resets the action buttons and dimming, offsets the
 * toolbar, then passes a one-page list to uploadImages.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import java.util.ArrayList;

class ShareClickListener2 implements View.OnClickListener {
  final PageViewFragment2 pageView;

  ShareClickListener2(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    pageView.savePageData(pageView.currentPage);
    pageView.updateActionButtons(ToolbarAction.NONE);
    pageView.showDimmingView2(false);
    pageView.toolbarOffset(true);
    // The list is built even when currentPage is null, and then it holds a single null.
    ArrayList sharedList = new ArrayList<>();
    sharedList.add(pageView.currentPage);
    pageView.uploadImages(sharedList);
  }
}
