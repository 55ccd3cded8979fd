/*
 * Its tap handler leaves selectMode untouched; it only calls hideSubMenu with true and marks every
 * adapter item as checked.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class ViewModeClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    ViewModeClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // Closes the submenu first, then checks every page.
        fragment.hideSubMenu(true);
        fragment.pageAdapter.checkAll();
    }

}
