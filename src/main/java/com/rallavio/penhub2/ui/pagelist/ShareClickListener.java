/*
 * Forwards taps to the fragment's menu toggling with the SHARE action, but only while select mode
 * is on; otherwise a tap does nothing.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class ShareClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    ShareClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.selectMode) {
            fragment.onMenuToggled(v, PageListAction.SHARE);
        }
    }

}
