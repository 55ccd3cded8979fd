package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class RedoClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  RedoClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    // Redo here is handled entirely by redoStroke on the page view.
    pageView.redoStroke();
  }
}
