package com.rallavio.penhub2.ui.pageview;

import com.rallavio.pen.ErrorListener;

class StreamValueListener implements ErrorListener {

  final PageViewFragment fragment;

  StreamValueListener(PageViewFragment fragment) {
    this.fragment = fragment;
  }

  @Override
  public void onError(int state) {
    // Stream errors reach the same penStateListener as pen errors.
    fragment.penStateListener.onBatteryLevel(state);
  }
}
