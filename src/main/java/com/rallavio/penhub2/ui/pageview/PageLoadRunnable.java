/*
 * Runnable that applies a loaded page: it updates the page number from the page address, posts the
 * page list, then checks the last document's start address.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.pagedata.PageData;

class PageLoadRunnable implements Runnable {
  final PageViewFragment2 pageView;

  private final PageData pageInfo;

  PageLoadRunnable(PageViewFragment2 pageView, PageData pageInfo) {
    this.pageView = pageView;
    this.pageInfo = pageInfo;
  }

  @Override
  public void run() {
    pageView.updatePageNumber(pageInfo.pageAddress64, false);
    pageView.postPageList(pageInfo);
    pageView.isDifferentPage(pageView.lastDocInfo.startAddress);
  }
}
