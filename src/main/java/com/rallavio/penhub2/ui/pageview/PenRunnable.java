/*
 * Runnable that switches the page view to pen input mode when run.
 */
package com.rallavio.penhub2.ui.pageview;

class PenRunnable implements Runnable {
  final PageViewFragment2 pageView;

  PenRunnable(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void run() {
    pageView.setInputMode(Tool.PEN);
  }
}
