/*
 * Forwards taps on this button to the fragment's menu toggling with the DELETE action, but only
 * while select mode is on; outside select mode a tap does nothing.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class DeleteClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    DeleteClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.selectMode) {
            fragment.onMenuToggled(v, PageListAction.DELETE);
        }
    }

}
