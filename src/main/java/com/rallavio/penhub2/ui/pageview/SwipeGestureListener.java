/*
 * Turns fling gestures on the page view into page navigation. A horizontal fling to the right goes
 * to the previous page and one to the left goes to the next page, while vertical flings only log.
 * Flings are ignored while the pen is down.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.rallavio.lib.log.AppLog;

class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    final PageViewFragment fragment;

    SwipeGestureListener(PageViewFragment fragment) {

        this.fragment = fragment;
    }

    public void onSwipeTop2() {
        AppLog.info("BasePageViewFragment", "[Gesture] onSwipeTop()");

        // do nothing
    }

    public void onSwipeRight2() {
        AppLog.info("BasePageViewFragment", "[Gesture] onSwipeRight()");

        fragment.goPrevious();
    }

    public void onSwipeLeft2() {
        AppLog.info("BasePageViewFragment", "[Gesture] onSwipeLeft()");

        fragment.goNext();
    }

    public void onSwipeBottom2() {
        AppLog.info("BasePageViewFragment", "[Gesture] onSwipeBottom()");

        // do nothing
    }

    /**
     * Returning true claims the down event, which GestureDetector needs before it reports a later
     * fling.
     */
    @Override
    public boolean onDown(MotionEvent e) {
        AppLog.info("Gestures", "onDown: " + e.toString());
        return true;
    }

    final static private int SWIPE_MIN_DISTANCE = 100;
    final static private int SWIPE_THRESHOLD_VELOCITY = 100;

    /**
     * The larger axis decides the direction, and both distance and speed must exceed 100 (pixels
     * and pixels per second). Example: diffX -150, diffY 40 and velocityX -300 give a left swipe
     * and goNext. Equal axes fall to the vertical branch.
     */
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        boolean result = true;
        // Consumes the fling without navigating while the pen is writing.
        if (fragment.penDown) return true;

        AppLog.info("Gestures", "onFling: " + e1 + e2);

        try {
            float diffY = e2.getY() - e1.getY();
            float diffX = e2.getX() - e1.getX();
            if (Math.abs(diffX) > Math.abs(diffY)) {
                if ((Math.abs(diffX) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY)) {
                    if (diffX > 0) {
                        onSwipeRight2();
                    } else {
                        onSwipeLeft2();
                    }
                }
            } else {
                if ((Math.abs(diffY) > SWIPE_MIN_DISTANCE) && (Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY)) {
                    if (diffY > 0) {
                        onSwipeBottom2();
                    } else {
                        onSwipeTop2();
                    }
                }

            }

        } catch (Exception e) {
            e.printStackTrace();
            result = false;
        }

        return result;
    }

    }
