/*
 * Forwards every message to fragment.handleUiMessage on the thread of the looper given to the
 * constructor.
 */
package com.rallavio.penhub2.ui.export;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

class UiHandler extends Handler {

    final  ParentFragment fragment;

    UiHandler(ParentFragment fragment, Looper looper) {
        super(looper);
        this.fragment = fragment;
    }

    @Override
    public void handleMessage(Message msg) {
        fragment.handleUiMessage(msg);
    }
}
