/*
 * Toggles the share submenu. When checked, it dims the page only if no submenu is open, shifts the
 * toolbar, marks share as the active action and opens the share submenu with null confirm and
 * cancel handlers. When unchecked, it undims the page, restores the toolbar and clears the button.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class ShareToggleClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    ShareToggleClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        if (fragment.shareButton.isChecked()) {
            AppLog.debug("PageViewFragment", "[DEV] share: check on");

            if (fragment.bottomSubMenuView == null && fragment.topSubMenuView == null) {
                // all submenu are gone. no menu selected.
                fragment.showDimmingView2(true);
            }

            fragment.toolbarOffset(false);
            fragment.updateActionButtons(ToolbarAction.SHARE);

            fragment.showActionSubMenu(ToolbarAction.SHARE, null, null);
        } else {
            // hide share menu
            fragment.showDimmingView2(false);
            fragment.toolbarOffset(true);
            fragment.shareButton.setChecked(false);
        }

    }
}
