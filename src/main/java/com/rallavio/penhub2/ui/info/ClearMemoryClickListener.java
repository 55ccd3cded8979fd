/*
 * Handles a tap on the clear-memory button. When the pen manager reports neither a connected nor a
 * new-session state, it only shows a notice. Otherwise it asks for confirmation and hands the
 * erase step to ClearMemoryConfirmListener.
 */
package com.rallavio.penhub2.ui.info;

import android.view.View;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;
import com.rallavio.pen.ManagerState;

class ClearMemoryClickListener implements View.OnClickListener {
    final PenhubInfoFragment fragment;

    ClearMemoryClickListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Both STATE_CONNECTED and STATE_NEW_SESSION count as connected here, the same test
        // setPenSound uses; the notice dialog gets null listeners, so closing it does nothing
        // further.
        if ((fragment.penManager.getPenState() != ManagerState.STATE_CONNECTED) && (fragment.penManager.getPenState() != ManagerState.STATE_NEW_SESSION)) {
            ConfirmDialogs.showConfirmDialog(fragment.getActivity(), "CLEAR MEMORY", "Pen is not connected. Please retry it after pen is connected", null, null);
        } else {
            ConfirmDialogs.showConfirmDialog(fragment.getActivity(), "WARNING!!", "This will delete all saved data on the pen. Continue it?", new ClearMemoryConfirmListener(this), null);
        }
    }
}
