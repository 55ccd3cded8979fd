/*
 * Passes the dialog's selected format and background flag to its confirm listener, and only then
 * dismisses the dialog.
 */
package com.rallavio.penhub2.ui.export;

import android.view.View;

class OkClickListener implements View.OnClickListener {

    final ShareConfirmDialog dialog;

    OkClickListener(ShareConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.confirmListener.onConfirm(dialog.format, dialog.includeBackground);
        dialog.dismiss();

    }
}
