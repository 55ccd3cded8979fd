/*
 * The first tap enters select mode: it records the request, checks the select toggle and opens the
 * SELECT submenu. A tap while select mode is already on closes the submenu and gathers the
 * selected pages.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class SelectModeClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    SelectModeClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (!fragment.selectMode) {
            fragment.selectModeRequested = true;
            fragment.selectToggle.setChecked(true);
            fragment.updateMenuState(PageListAction.SELECT);
            fragment.showSubMenu(PageListAction.SELECT, false);
            fragment.applySelectMode(true);
        } else {
            fragment.showSubMenu(PageListAction.NONE, true);
            fragment.collectSelectedPages();
        }
    }

}
