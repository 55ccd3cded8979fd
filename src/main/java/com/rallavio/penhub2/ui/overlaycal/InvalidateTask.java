/*
 * Posted after each accepted point so that the calibration view redraws with its new step.
 */
package com.rallavio.penhub2.ui.overlaycal;

class InvalidateTask implements Runnable {

    final OverlayCalFragment fragment;

    InvalidateTask(OverlayCalFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void run() {

        fragment.calView.invalidate();

    }
}
