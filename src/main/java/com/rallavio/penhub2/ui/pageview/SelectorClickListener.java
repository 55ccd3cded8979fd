package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class SelectorClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  SelectorClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    // Switches input to the selector tool through setInputMode.
    pageView.setInputMode(Tool.SELECTOR);
  }
}
