/*
 * Copies the fragment's current calibration step into the view and requests a redraw; it runs
 * through the fragment's handler.
 */
package com.rallavio.penhub2.ui.overlaycal;

class CalStartTask implements Runnable {

    final CalStartClickListener listener;

    CalStartTask(CalStartClickListener listener) {

        this.listener = listener;

    }

    @Override
    public void run() {

        listener.fragment.calView.setCalStep(listener.fragment.calStep);
        listener.fragment.calView.invalidate();

    }
}
