package com.rallavio.penhub2.ui.main;

import android.view.Gravity;
import android.view.View;

class DrawerToggleClickListener implements View.OnClickListener {
    final Penhub2Activity activity;

    DrawerToggleClickListener(Penhub2Activity activity) {
        this.activity = activity;
    }

    /**
     * mTagSearchViewVisible is true only while the start drawer is open, as DrawerStateListener keeps
     * it, so a click opens a closed drawer and closes an open one.
     */
    @Override
    public void onClick(View v) {

        if (!activity.mTagSearchViewVisible) {
            activity.mMainLayout.openDrawer(Gravity.START);
        } else {
            activity.mMainLayout.closeDrawer(Gravity.START);
        }
    }
}
