/*
 * Adds or removes the FAVORITE tag on the current page according to the favorite toggle's new
 * state, then shows a toast.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.Toast;

import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.tag.TagManager;
import com.rallavio.penhub2.R;

class FavoriteClickListener implements View.OnClickListener {

    final PageViewFragment2 fragment;

    FavoriteClickListener(PageViewFragment2 fragment) {

        this.fragment = fragment;

    }

    @Override
    public void onClick(View v) {

        // The TagManager is created on first use and kept on the fragment for later clicks.
        if (fragment.tagManager == null) {
            fragment.tagManager = new TagManager(fragment.getActivity());
        }
        fragment.hideSubMenus();

        if (fragment.favoriteButton.isChecked()) {
            fragment.updateActionButtons(ToolbarAction.FAVORITE);
            // The tag is keyed by currentPage.pageIdx, and the outcome is delivered to
            // tagListener.
            fragment.tagManager.addTag2(fragment.currentPage.pageIdx, "FAVORITE", TagCategory.FAVORITE, fragment.tagListener, "FRAGMENT_TAG_PAGE_VIEW");

            // The toast is shown right after the call and does not wait for tagListener's answer.
            Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.MSG_TOAST_TAG_ADDED), Toast.LENGTH_SHORT).show();
        } else {
            fragment.tagManager.removeTag(fragment.currentPage.pageIdx, "FAVORITE", fragment.tagListener, "FRAGMENT_TAG_PAGE_VIEW");

            Toast.makeText(fragment.getActivity(), fragment.getActivity().getString(R.string.MSG_TOAST_TAG_REMOVED), Toast.LENGTH_SHORT).show();
        }

    }
}
