/*
 * Pen listener that passes each battery-level report to the fragment's penStateListener, just as
 * PenValueListener does.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.pen.ErrorListener;

class StreamValueListener implements ErrorListener {

  final PageViewFragment fragment;

  StreamValueListener(PageViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onBatteryLevel(int level) {
    fragment.penStateListener.onBatteryLevel(level);
  }
}
