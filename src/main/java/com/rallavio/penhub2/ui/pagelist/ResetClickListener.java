/*
 * On each tap it first notifies the fragment's list waiter and then resets the menu.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

class ResetClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    ResetClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.notifyListWaiter();
        fragment.resetMenu();
    }

}
