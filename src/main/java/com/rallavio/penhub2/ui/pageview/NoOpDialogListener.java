/*
 * Button handler for the untransmitted-data alert; pressing the button triggers no action in this
 * code.
 */
package com.rallavio.penhub2.ui.pageview;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {

    final ShowUntransmittedTask task;

    NoOpDialogListener(ShowUntransmittedTask task) {

        this.task = task;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        // do nothing

    }
}
