/*
 * Closes the share confirmation dialog without calling its confirm listener, so no export options
 * are passed on.
 */
package com.rallavio.penhub2.ui.export;

import android.view.View;

class CancelClickListener implements View.OnClickListener {

    final ShareConfirmDialog dialog;

    CancelClickListener(ShareConfirmDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
