package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.Toast;

class SaveClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    SaveClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // Closes the submenu, undims and restores the toolbar before saving.
        fragment.hideSubMenus();
        fragment.showDimmingView2(false);
        fragment.toolbarOffset(true);

        fragment.savePageData(fragment.currentPage);

        // Shown regardless of what savePageData did.
        Toast.makeText(fragment.getActivity(), "Saved", Toast.LENGTH_SHORT).show();

    }
}
