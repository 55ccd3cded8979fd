/*
 * Animation listener that, once the top submenu's animation ends, removes that submenu view from
 * its container and clears the reference.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.animation.Animation;

class RemoveViewAnimationListener implements Animation.AnimationListener {
  final PageViewFragment2 pageView;

  RemoveViewAnimationListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  @Override
  public void onAnimationEnd(Animation animation) {
    // Because of the null check, a later end callback after the submenu is already gone does
    // nothing.
    if (pageView.topSubMenuView != null) {
      pageView.topSubMenuContainer.removeView(pageView.topSubMenuView);
      pageView.topSubMenuView = null;
    }
  }
}
