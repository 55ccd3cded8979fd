/*
 * Dialog button listener that ignores which button was pressed and shows the fragment tagged
 * FRAGMENT_TAG_PEN_REGSITER.
 */
package com.rallavio.penhub2.ui.main;

import android.content.DialogInterface;

class PenRegisterDialogClickListener implements DialogInterface.OnClickListener {
    final Penhub2Activity activity;

    PenRegisterDialogClickListener(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        activity.showFragmentByTag("FRAGMENT_TAG_PEN_REGSITER");
    }
}
