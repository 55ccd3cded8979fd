/*
 * Leaves pen mode by calling exitPenMode on the fragment; ToggleClickListener enters it.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class ShowMenuClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    ShowMenuClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        fragment.exitPenMode();

    }
}
