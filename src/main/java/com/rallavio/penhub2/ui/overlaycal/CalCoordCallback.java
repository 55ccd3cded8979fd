package com.rallavio.penhub2.ui.overlaycal;

import com.rallavio.lib.log.AppLog;
import com.rallavio.pen.PenEventListener;

/**
 * Pen event hook for calibration. Only the coordinate and pen-up events are acted on.
 */
class CalCoordCallback implements PenEventListener {

    final OverlayCalFragment fragment;

    CalCoordCallback(OverlayCalFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public int onScanStart(short totalDot, byte deviceType) {

        return 0;
    }

    @Override
    public int onAclConnected(long pos, long dotNum, short x, short y, byte lineStyle, byte penState, boolean isTransmit) {

        AppLog.verbose("OverlayCalViewFragment", "Overlay::onCoord()");

        // Each coordinate report overwrites the pending point. Only the last one before pen-up is
        // used.
        fragment.onClickCalPoint2(x, y);

        return 0;
    }

    @Override
    public int onAclDisconnected(byte reason) {

        // Pen-ups before the user confirms the start dialog are ignored, so strokes made before
        // then do not feed the calibrator.
        if (fragment.calStarted) {

            if (fragment.updateScreenMetrics()) {
                AppLog.debug("OverlayCalViewFragment", "Overlay::Calibration is done");
            }
        }

        return 0;
    }


    @Override
    public int onDisconnect() {
        return 1;
    }

    @Override
    public int onUpdateState(byte status) {
        return 0;
    }



}
