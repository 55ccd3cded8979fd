/*
 * Runnable that hides the page view's submenus when run.
 */
package com.rallavio.penhub2.ui.pageview;

class RefreshRunnable implements Runnable {
  final PageViewFragment2 pageView;

  RefreshRunnable(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void run() {
    pageView.hideSubMenus();
  }
}
