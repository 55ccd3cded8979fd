/*
 * Dialog handler for declining the cancel. It only sets the fragment's cancelDeclined flag and
 * leaves the transfer and the state untouched.
 */
package com.rallavio.penhub2.ui.firmware;

import android.content.DialogInterface;

class DeclineCancelListener implements DialogInterface.OnClickListener {
    final BackKeyHandler backKeyHandler;

    DeclineCancelListener(BackKeyHandler backKeyHandler) {
        this.backKeyHandler = backKeyHandler;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        backKeyHandler.fragment.cancelDeclined = true;
    }
}
