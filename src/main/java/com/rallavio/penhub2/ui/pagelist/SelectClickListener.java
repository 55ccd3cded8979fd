/*
 * Flips the fragment's select mode on each tap, turning it on when off and off when on, then
 * reports the SELECT action to the menu toggling.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class SelectClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    SelectClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.selectMode) {
            fragment.applySelectMode(true);
        } else {
            fragment.applySelectMode(false);
        }
        fragment.onMenuToggled(v, PageListAction.SELECT);
    }

}
