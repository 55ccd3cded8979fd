/*
 * Click handler that forwards a view click to the hosting activity's back action. stopUpdateTask
 * binds it to the OK button after a completed update.
 */
package com.rallavio.penhub2.ui.firmware;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final FirmwareUpdateFragment fragment;

    BackClickListener(FirmwareUpdateFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {
        fragment.getActivity().onBackPressed();
    }
}
