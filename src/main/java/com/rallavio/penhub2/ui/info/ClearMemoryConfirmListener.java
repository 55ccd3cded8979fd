/*
 * Runs when the clear-memory confirmation is answered: it sends the pen's clear-memory command
 * with no signal listener, then schedules ClearMemoryDoneTask on the fragment's handler.
 */
package com.rallavio.penhub2.ui.info;

import android.content.DialogInterface;

import com.rallavio.pen.SignalListener;

class ClearMemoryConfirmListener implements DialogInterface.OnClickListener {
    final ClearMemoryClickListener parentListener;

    ClearMemoryConfirmListener(ClearMemoryClickListener parentListener) {
        this.parentListener = parentListener;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        parentListener.fragment.penManager.penClearMemory2((SignalListener) null);
        // The which argument is not read, and the done message follows a fixed 1000 ms delay
        // rather than any reply from the pen.
        parentListener.fragment.handler.postDelayed(new ClearMemoryDoneTask(this), 1000 );
    }
}
