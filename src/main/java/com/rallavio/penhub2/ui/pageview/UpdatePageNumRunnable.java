/*
 * Runnable that asks the page view for the page number text of a stored page address and shows it
 * in pageNumberText.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.pageaddress.PageAddress;

class UpdatePageNumRunnable implements Runnable {
  final PageViewFragment2 pageView;

  private final long pageAddress;

  UpdatePageNumRunnable(PageViewFragment2 pageView, long pageAddress) {
    this.pageView = pageView;
    this.pageAddress = pageAddress;
  }

  @Override
  public void run() {
    String pageNum = pageView.getPageNumber(pageAddress);

    // The log prints the address through PageAddress.toString, not the number text shown.
    AppLog.d(
        "PageViewFragment",
        "PG_Page_UpdagePageNum() - 1.page address: " + new PageAddress(pageAddress).toString());
    pageView.pageNumberText.setText(pageNum);
  }
}
