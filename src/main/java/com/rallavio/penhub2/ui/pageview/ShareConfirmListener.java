/*
 * On confirmation, calls refreshCurrentPage on the fragment; the dialog and the button index are
 * not used.
 */
package com.rallavio.penhub2.ui.pageview;

import android.content.DialogInterface;

class ShareConfirmListener implements DialogInterface.OnClickListener {

    final ShareClickListener listener;

    ShareConfirmListener(ShareClickListener listener) {

        this.listener = listener;

    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        listener.fragment.refreshCurrentPage();

    }
}
