/*
 * For any dialog button, the which argument is ignored and the activity shows the fragment tagged
 * FRAGMENT_TAG_PEN_REGSITER.
 */
package com.rallavio.penhub2.ui.main;

import android.content.DialogInterface;

class PenRegisterDialogListener2 implements DialogInterface.OnClickListener {
    final Penhub2Activity activity;

    PenRegisterDialogListener2(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        activity.showFragmentByTag("FRAGMENT_TAG_PEN_REGSITER");
    }
}
