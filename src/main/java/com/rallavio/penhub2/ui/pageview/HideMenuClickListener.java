/*
 * Closes any open submenu and discards the result of hideSubMenus.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class HideMenuClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    HideMenuClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {
        fragment.hideSubMenus();
    }
}
