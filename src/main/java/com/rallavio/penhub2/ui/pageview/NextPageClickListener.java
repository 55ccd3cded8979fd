/*
 * Moves the page view forward. If goNext returns 0, there is no next page and a toast says so.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.Toast;

class NextPageClickListener implements View.OnClickListener {

    final PageViewFragment fragment;

    NextPageClickListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        long pageAddr = fragment.goNext();
        if (pageAddr == 0) {
            Toast.makeText(fragment.getActivity(), "This is last page", Toast.LENGTH_SHORT).show();
        }
    }
}
