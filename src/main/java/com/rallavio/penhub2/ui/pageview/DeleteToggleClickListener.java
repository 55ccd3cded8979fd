/*
 * Toggles the delete action mode of the page-view toolbar. Checking it dims the page when no
 * submenu is open, marks the delete button, shifts the toolbar and shows the delete submenu with
 * confirm and cancel handlers. Unchecking it undims the page and restores the toolbar.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class DeleteToggleClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    DeleteToggleClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        if (fragment.deleteButton.isChecked()) {
            AppLog.debug("PageViewFragment", "[DEV] delete: check on");

            if (fragment.bottomSubMenuView == null && fragment.topSubMenuView == null) {
                // all submenu are gone. no menu selected.
                fragment.showDimmingView2(true);
            }

            fragment.updateActionButtons(ToolbarAction.DELETE);

            fragment.toolbarOffset(false);

            // The cancel handler is the same shareCancelClickListener that the save submenu uses.
            fragment.showActionSubMenu(ToolbarAction.DELETE, fragment.confirmClickListener, fragment.shareCancelClickListener);
        } else {
            AppLog.debug("PageViewFragment", "[DEV] delete: check off");

            fragment.showDimmingView2(false);
            fragment.toolbarOffset(true);
        }

    }
}
