/*
 * Animation listener that sets the page view's top menu group to GONE once its hide animation
 * ends.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.view.animation.Animation;

import com.rallavio.lib.log.AppLog;

class MakeTopGoneAnimationListener implements Animation.AnimationListener {
  final PageViewFragment2 pageView;

  MakeTopGoneAnimationListener(PageViewFragment2 pageView) {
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
    AppLog.d("PageViewFragment", "onAnimationEnd - makeTopGone");
    // Setting GONE only at the end lets the animation play on a visible view. Hiding the view
    // earlier would cut the animation short.
    pageView.topMenuGroup.setVisibility(View.GONE);
  }
}
