package com.rallavio.penhub2.ui.main;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

/**
 * Keeps activity.mTagSearchViewVisible equal to whether the drawer is fully open; slide offsets and
 * intermediate state changes leave it untouched.
 */
class DrawerStateListener implements DrawerLayout.DrawerListener {
    final Penhub2Activity activity;

    DrawerStateListener(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {

    }

    @Override
    public void onDrawerOpened(View drawerView) {
        activity.mTagSearchViewVisible = true;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        activity.mTagSearchViewVisible = false;
    }

    @Override
    public void onDrawerStateChanged(int newState) {

    }
}
