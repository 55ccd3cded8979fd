/*
 * Its tap handler only resets the fragment's menu; this listener does not reload anything itself.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class ReloadClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    ReloadClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.resetMenu();
    }

}
