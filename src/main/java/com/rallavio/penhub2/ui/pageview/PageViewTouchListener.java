/*
 * Forwards every touch event to the host's gesture detector and returns true, so the view keeps
 * receiving the rest of each gesture.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.MotionEvent;
import android.view.View;

class PageViewTouchListener implements View.OnTouchListener {

    final PageViewFragment host;

    PageViewTouchListener(PageViewFragment host) {

        this.host = host;

    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {

        host.gestureDetector.onTouchEvent(event);

        return true;
    }
}
