/*
 * Runs stopUpdateTask with a sending error on the fragment's handler thread;
 * OtaStatusListener.onError posts it.
 */
package com.rallavio.penhub2.ui.firmware;

class ErrorRunnable implements Runnable {
    final OtaStatusListener callback;

    ErrorRunnable(OtaStatusListener callback) {
        this.callback = callback;
    }

    @Override
    public void run() {
        callback.task.fragment.stopUpdateTask(AbortReason.REASON_SENDING_ERROR);
    }
}
