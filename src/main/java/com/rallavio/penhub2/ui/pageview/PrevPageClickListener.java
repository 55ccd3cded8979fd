/*
 * Moves the page view back. If goPrevious returns 0, the view is already on the first page and a
 * toast says so.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.Toast;

class PrevPageClickListener implements View.OnClickListener {

    final PageViewFragment fragment;

    PrevPageClickListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        long pageAddr = fragment.goPrevious();
        if (pageAddr == 0) {
            Toast.makeText(fragment.getActivity(), "This is first page", Toast.LENGTH_SHORT).show();
        }

    }
}
