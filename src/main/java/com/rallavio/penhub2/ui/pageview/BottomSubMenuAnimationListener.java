/*
 * Animation listener that, when the bottom submenu's animation ends, detaches that submenu view
 * from its container and updates the page view's action buttons with no action selected.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.animation.Animation;

import com.rallavio.lib.log.AppLog;

class BottomSubMenuAnimationListener implements Animation.AnimationListener {
  final PageViewFragment2 pageView;

  BottomSubMenuAnimationListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onAnimationStart(Animation animation) {}

  @Override
  public void onAnimationRepeat(Animation animation) {}

  @Override
  public void onAnimationEnd(Animation animation) {
    AppLog.d("PageViewFragment", "[JDOE] onAnimationEnd()");
    pageView.bottomSubMenuContainer.removeView(pageView.bottomSubMenuView);
    // Clearing the reference records that no bottom submenu is attached. The button update runs
    // only after that.
    pageView.bottomSubMenuView = null;
    pageView.updateActionButtons(ToolbarAction.NONE);
  }
}
