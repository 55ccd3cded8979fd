/*
 * Click handler that switches the page view's input mode to the picture tool.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class PictureClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  PictureClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onClick(View v) {
    pageView.setInputMode(Tool.PICTURE);
  }
}
