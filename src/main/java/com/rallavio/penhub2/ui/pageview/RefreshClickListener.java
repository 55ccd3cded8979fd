package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class RefreshClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    RefreshClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // refresh to update the current data
        fragment.hideSubMenus();
        // The reload is posted to viewHandler rather than run inside the click.
        fragment.viewHandler.post(new RefreshTask(this));

    }
}
