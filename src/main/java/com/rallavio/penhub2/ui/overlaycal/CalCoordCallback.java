/*
 * Pen event listener for the calibration screen. Each coordinate report only records x and y on
 * the fragment. Each pen-up, once calStarted is set, makes the fragment consume the recorded point
 * through updateScreenMetrics.
 */
package com.rallavio.penhub2.ui.overlaycal;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.PenEventListener;

class CalCoordCallback implements PenEventListener {

    final OverlayCalFragment fragment;

    CalCoordCallback(OverlayCalFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public int onNoCoordinate(short value, byte seq) {

        return 0;
    }

    @Override
    public int onCoordinate(long timestamp, long pageAddress, short x, short y, byte pressure, byte seq, boolean isFlipped) {

        AppLog.verbose("OverlayCalViewFragment", "Overlay::onCoord()");

        fragment.onClickCalPoint2(x, y);

        return 0;
    }

    @Override
    public int onPenUp(byte seq) {

        // Pen-ups before the start dialog is confirmed are ignored, but coordinates are still
        // recorded in the meantime.
        if (fragment.calStarted) {

            if (fragment.updateScreenMetrics()) {
                AppLog.debug("OverlayCalViewFragment", "Overlay::Calibration is done");
            }
        }

        return 0;
    }


    @Override
    public int onDisconnect() {
        // Returns 1 here and 0 from every other callback in this class.
        return 1;
    }

    @Override
    public int onPenDown(byte seq) {
        return 0;
    }



}
