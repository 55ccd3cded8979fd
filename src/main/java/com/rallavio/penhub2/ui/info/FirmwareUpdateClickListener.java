/*
 * Forwards a tap on the firmware update button to the hosting activity; updateScreenMetrics
 * attaches it only when firmware assets exist and the pen version is supported.
 */
package com.rallavio.penhub2.ui.info;

import android.view.View;

class FirmwareUpdateClickListener implements View.OnClickListener {
    final PenhubInfoFragment fragment;

    FirmwareUpdateClickListener(PenhubInfoFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.firmwareUpdateListener.onFirmwareUpdateClicked();
    }
}
