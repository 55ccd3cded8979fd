/*
 * Forwards every message delivered on the given looper to Penhub2Activity.handleMessage, so that
 * handling runs on that looper's thread.
 */
package com.rallavio.penhub2.ui.main;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class ActivityHandler extends Handler {
    final Penhub2Activity activity;

    ActivityHandler(Penhub2Activity activity, Looper mainLooper) {
        super(mainLooper);
        this.activity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        activity.handleMessage(msg);
    }
}
