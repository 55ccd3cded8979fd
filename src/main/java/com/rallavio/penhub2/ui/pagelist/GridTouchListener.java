/*
 * Feeds every touch on the grid to the fragment's scale detector; returning false leaves the event
 * unconsumed, so the grid still handles its own scrolling and clicks.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.MotionEvent;
import android.view.View;

class GridTouchListener implements View.OnTouchListener {

    final PageListFragment fragment;

    GridTouchListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        fragment.scaleDetector.onTouchEvent(event);
        return false;
    }

}
