/*
 * Animation listener for hiding the bottom menu. It only logs when the animation ends and changes
 * no view state, unlike the top-menu listener, which sets its view to GONE.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.animation.Animation;

import com.rallavio.lib.log.AppLog;

class MakeBottomGoneAnimationListener implements Animation.AnimationListener {
  final PageViewFragment2 pageView;

  MakeBottomGoneAnimationListener(PageViewFragment2 pageView) {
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
    AppLog.d("PageViewFragment", "onAnimationEnd - makeBottomGone");
  }
}
