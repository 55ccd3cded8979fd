/*
 * Listener for a slide-in-from-top animation of the page view, built with the PageViewFragment2 it
 * serves. Start and repeat events do nothing, and the end event writes a debug line under the
 * PageViewFragment tag.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.animation.Animation;

import com.rallavio.lib.log.AppLog;

class SlideInTopAnimationListener implements Animation.AnimationListener {
  final PageViewFragment2 pageView;

  SlideInTopAnimationListener(PageViewFragment2 pageView) {
    this.pageView = pageView;
  }

  @Override
  public void onAnimationStart(Animation animation) {
  }

  @Override
  public void onAnimationRepeat(Animation animation) {
  }

  /**
   * Only logs; nothing starts the slide-in animation this listens to.
   */
  @Override
  public void onAnimationEnd(Animation animation) {
    AppLog.d("PageViewFragment", "onAnimationEnd - slideInTop");
  }
}
