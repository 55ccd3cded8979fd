package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {

    final PageViewFragment fragment;

    ShowMenuClickListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // Shows the page view on every click.
        fragment.showPageView();

    }
}
