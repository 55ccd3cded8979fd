/*
 * Callback taking a view and its touch event and returning a boolean.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.MotionEvent;
import android.view.View;

public interface TouchListener {
    public boolean onTouch(View v, MotionEvent event);
}
