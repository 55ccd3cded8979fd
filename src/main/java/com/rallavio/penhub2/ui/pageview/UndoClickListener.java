package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class UndoClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  UndoClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    // Undo here is handled entirely by undoStroke on the page view.
    pageView.undoStroke();
  }
}
