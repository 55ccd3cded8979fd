/*
 * Posted on viewHandler by ExitStateCallback when data is still untransmitted. It shows an alert
 * whose button handler does nothing and posts no further work.
 */
package com.rallavio.penhub2.ui.pageview;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;

class ShowUntransmittedTask implements Runnable {

    final ExitStateCallback callback;

    ShowUntransmittedTask(ExitStateCallback callback) {

        this.callback = callback;

    }

    @Override
    public void run() {

        ConfirmDialogs.showAlert(callback.backPress.fragment.getActivity(), null,
                "There are pen data untransmitted.\nPlease wait for completing data transferring.",
                new NoOpDialogListener(this));

    }
}
