package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class SaveToggleClickListener implements View.OnClickListener {

    final PageViewFragment fragment;

    SaveToggleClickListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // isChecked already reflects the state after this click.
        if (fragment.saveButton.isChecked()) {
            // Dim only when no sub-menu is open.
            if (fragment.bottomSubMenuView == null && fragment.topSubMenuView == null) {
                // all submenu are gone. no menu selected.
                fragment.setDimmed(true);
            }

            fragment.toolbarOffset(false);
            fragment.updateActionButtons(ToolbarAction.SAVE);

            // pageClickListener acts as confirm and shareCancelClickListener as cancel.
            fragment.showActionSubMenu(ToolbarAction.SAVE, fragment.pageClickListener, fragment.shareCancelClickListener);
        } else {

            fragment.setDimmed(false);
            fragment.toolbarOffset(true);
        }

    }
}
