/*
 * Shows the final clear-memory message asking the user to power-cycle the pen, reaching the
 * activity through the confirm and click listeners that created it, one second after the clear
 * command was sent.
 */
package com.rallavio.penhub2.ui.info;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;

class ClearMemoryDoneTask implements Runnable {
    final ClearMemoryConfirmListener parent;

    ClearMemoryDoneTask(ClearMemoryConfirmListener parent) {
        this.parent = parent;
    }

    @Override
    public void run() {
        ConfirmDialogs.showMessageDialog(
                parent.parentListener.fragment.getActivity(),
                null,
                "Memory is cleared. Please turn off the pen and turn on again",
                null);
    }
}
