/*
 * Keeps the pen width in step with the seek bar. Each progress change is written for the active
 * mode and the thickness is recomputed from it, whether or not the user moved the bar. Touch start
 * and stop need no handling.
 */
package com.rallavio.penhub2.ui.pageview;

import android.widget.SeekBar;

class PenWidthSeekListener implements SeekBar.OnSeekBarChangeListener {

    final PageViewFragment2 fragment;

    PenWidthSeekListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean byUser) {

        // update current pen settings

        fragment.penSettings.setWidth(fragment.penSettings.mode, progress);
        fragment.computeThickness(fragment.penSettings.getMode(), (float) progress);

    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
        // nothing to do
    }
}
