/*
 * Closes submenus first, then calls awaitSyncSignal on the fragment.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    ResetClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        fragment.hideSubMenus();
        fragment.awaitSyncSignal();

    }
}
