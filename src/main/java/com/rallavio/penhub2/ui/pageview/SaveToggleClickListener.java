/*
 * Toggles the save submenu. When checked, it dims the page only if no submenu is open, shifts the
 * toolbar, marks the save button and shows the save submenu. When unchecked, it undims the page
 * and restores the toolbar.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class SaveToggleClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    SaveToggleClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        if (fragment.saveButton.isChecked()) {
            if (fragment.bottomSubMenuView == null && fragment.topSubMenuView == null) {
                // all submenu are gone. no menu selected.
                fragment.showDimmingView2(true);
            }

            fragment.toolbarOffset(false);
            fragment.updateActionButtons(ToolbarAction.SAVE);

            // saveConfirmClickListener acts as confirm and shareCancelClickListener as cancel.
            fragment.showActionSubMenu(ToolbarAction.SAVE, fragment.saveConfirmClickListener, fragment.shareCancelClickListener);
        } else {

            fragment.showDimmingView2(false);
            fragment.toolbarOffset(true);
        }

    }
}
