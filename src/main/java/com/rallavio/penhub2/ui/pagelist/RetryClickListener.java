/*
 * Its tap handler only resets the fragment's menu, which is the same single call that
 * ReloadClickListener makes.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class RetryClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    RetryClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.resetMenu();
    }

}
