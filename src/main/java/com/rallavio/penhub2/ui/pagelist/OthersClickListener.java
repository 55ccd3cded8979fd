/*
 * Copies the checked pages into a fresh selectedPages list, resets the menu, then asks for
 * confirmation before sharing to other targets.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.view.View;

import com.rallavio.lib.pagedata.PageData;
import com.rallavio.penhub2.ui.export.ShareTarget;

import java.util.ArrayList;

class OthersClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    OthersClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // A new list on each tap drops any earlier selection.
        fragment.selectedPages = new ArrayList<PageData>();
        for (int i = 0; i < fragment.pageAdapter.getCheckedCount(); i++) {
            PageData data = fragment.pageAdapter.getCheckedItem2(i);
            // Collection stops at the first null item, so selectedPages keeps only the pages
            // checked before it.
            if (data == null) {
                break;
            }
            fragment.selectedPages.add(data);
        }
        // The copy is taken before the menu resets. Sharing to other targets then starts with
        // otherShareCallback.
        fragment.resetMenu();
        fragment.showShareConfirmDialog(ShareTarget.OTHERS, fragment.otherShareCallback);
    }

}
