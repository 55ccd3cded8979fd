/*
 * Swaps the note title for the tag filter list while the tag search view has focus. On gaining
 * focus it hides the title, appends the list to its container and resets the adapter filter. On
 * losing focus it restores the title, iconifies the search view and removes the list. Both
 * branches judge whether the list is present by checking if it is the container's last child, so
 * repeated focus events never add it twice or remove it when absent.
 */
package com.rallavio.penhub2.ui.main;

import android.view.View;

import com.rallavio.lib.log.AppLog;

class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final Penhub2Activity activity;

    SearchFocusChangeListener(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> " + hasFocus);
        if (hasFocus) {
            activity.mTvNoteTitle.setVisibility(View.GONE);

            // With an empty container the index is -1 and getChildAt returns null, which differs
            // from the list view, so the list gets added.
            View view = activity.mTagFilterListViewContainer.getChildAt(activity.mTagFilterListViewContainer.getChildCount() - 1);
            if (view != activity.mTagFilterListView) {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> Add TagFilgerListView");
                activity.mTagFilterListViewContainer.addView(activity.mTagFilterListView);
                // An empty query clears any earlier filter, so every tag is listed when the search
                // opens.
                activity.mTagSimpleAdapter.getFilter().filter("");

            } else {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> TagFilgerListView is already added ");
            }
        } else {
            AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> " + hasFocus);

            activity.mTvNoteTitle.setVisibility(View.VISIBLE);
            activity.mTagSearchView.setIconified(true);

            // The list is removed only when it is still the last child, as the focus-gain branch
            // placed it.
            View view = activity.mTagFilterListViewContainer.getChildAt(activity.mTagFilterListViewContainer.getChildCount() - 1);
            if (view == activity.mTagFilterListView) {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> remove TagFilgerListView");
                activity.mTagFilterListViewContainer.removeView(activity.mTagFilterListView);

            } else {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> remove failed. since no TagFilgerListView");
            }
        }
    }
}
