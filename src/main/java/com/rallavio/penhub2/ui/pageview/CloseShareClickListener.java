/*
 * Click handler that closes the share submenu: it hides the submenus, removes the dimming, resets
 * the toolbar offset, then calls awaitSyncSignal on the page view.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class CloseShareClickListener implements View.OnClickListener {
  final PageViewFragment2 pageView;

  CloseShareClickListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }


  @Override
  public void onClick(View v) {
    pageView.hideSubMenus();
    pageView.showDimmingView2(false);
    pageView.toolbarOffset(false);
    pageView.awaitSyncSignal();
  }
}
