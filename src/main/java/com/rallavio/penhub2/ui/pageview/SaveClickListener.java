package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.Toast;

class SaveClickListener implements View.OnClickListener {

    final PageViewFragment fragment;

    SaveClickListener(PageViewFragment fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // Undims and restores the toolbar before saving.
        fragment.setDimmed(false);
        fragment.toolbarOffset(true);

        fragment.saveCurrentPage(fragment.currentPage);

        // Shown regardless of what saveCurrentPage did.
        Toast.makeText(fragment.getActivity(), "Saved", Toast.LENGTH_SHORT).show();

    }
}
