/*
 * Enters pen mode on the fragment. It logs "check on" on every click without reading any checked
 * state.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class ToggleClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    ToggleClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        AppLog.debug("PageViewFragment", "[DEV] toggle: check on");
        fragment.enterPenMode();

    }
}
