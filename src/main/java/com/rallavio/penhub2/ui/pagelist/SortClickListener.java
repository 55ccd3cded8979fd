/*
 * Turns select mode off before reporting the SORT action, so the sort menu opens with page
 * selection switched off.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class SortClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    SortClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.applySelectMode(false);
        fragment.onMenuToggled(v, PageListAction.SORT);
    }

}
