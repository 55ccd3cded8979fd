package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class HideShareClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  HideShareClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  /**
   * Closes the submenu, turns off dimming and resets toolbarOffset, and no share is started here.
   */
  @Override
  public void onClick(View v) {
    pageView.hideSubMenus();
    pageView.showDimmingView2(false);
    pageView.toolbarOffset(false);
  }
}
