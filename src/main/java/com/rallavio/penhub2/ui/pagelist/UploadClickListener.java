/*
 * Uploads the checked pages when the session is logged in; otherwise it starts authentication from
 * the fragment's activity and uploads nothing on that tap.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

import com.rallavio.lib.pagedata.PageData;

import java.util.ArrayList;

class UploadClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    UploadClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        if (fragment.evernoteSession.isLoggedIn()) {
            fragment.selectedPages = new ArrayList<PageData>();
            for (int i = 0; i < fragment.pageAdapter.getCheckedCount(); i++) {
                PageData data = fragment.pageAdapter.getCheckedItem2(i);
                // Gathering stops at the first null item, and the list is built before resetMenu
                // runs.
                if (data == null) {
                    break;
                }
                fragment.selectedPages.add(data);
            }
            fragment.resetMenu();
            fragment.uploadPageList(fragment.selectedPages);
        } else {
            fragment.evernoteSession.authenticate(fragment.getActivity());
        }
    }

}
