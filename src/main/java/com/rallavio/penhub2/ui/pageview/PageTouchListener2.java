/*
 * Touch listener that passes each touch to the fragment's viewListener when one is set, and
 * returns false so the view's own touch handling still runs.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.MotionEvent;
import android.view.View;

class PageTouchListener2 implements View.OnTouchListener {
  final PageViewFragment fragment;

  PageTouchListener2(PageViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public boolean onTouch(View v, MotionEvent event) {
    if (fragment.viewListener != null) {
      fragment.viewListener.onTouch(v, event);
    }
    return false;
  }
}
