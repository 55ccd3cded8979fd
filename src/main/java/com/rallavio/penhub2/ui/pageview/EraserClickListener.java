/*
 * Click handler that switches the page view's input mode to the eraser tool.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class EraserClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  EraserClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    pageView.setInputMode(Tool.ERASER);
  }
}
