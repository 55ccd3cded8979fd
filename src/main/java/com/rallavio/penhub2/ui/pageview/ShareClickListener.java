/*
 * Asks the user to confirm sharing. Only the positive button gets a handler, ShareConfirmListener;
 * the negative handler is null.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.lib.ui.dialog.ConfirmDialogs;

class ShareClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    ShareClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        ConfirmDialogs.showConfirm(fragment.getActivity(), "Share with Jorte",
                "Would you share page(s) to Jorte App?",
                new ShareConfirmListener(this), null);

    }
}
