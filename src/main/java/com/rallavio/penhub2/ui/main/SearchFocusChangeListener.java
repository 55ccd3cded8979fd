package com.rallavio.penhub2.ui.main;

import android.view.View;

import com.rallavio.lib.log.AppLog;

/**
 * With focus, the tag filter list replaces the note title; without focus, the title returns and
 * the search view collapses to its icon.
 */
class SearchFocusChangeListener implements View.OnFocusChangeListener {
    final Penhub2Activity activity;

    SearchFocusChangeListener(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {

        AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> " + hasFocus);
        if (hasFocus) {
            activity.noteTitleView.setVisibility(View.GONE);

            // The filter list counts as present only when it is the container's last child, so
            // repeated focus events neither add it twice nor remove a different view; an empty
            // container gives getChildAt(-1), which is null.
            View view = activity.tagFilterContainer.getChildAt(activity.tagFilterContainer.getChildCount() - 1);
            if (view != activity.tagFilterListView) {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> Add TagFilgerListView");
                activity.tagFilterContainer.addView(activity.tagFilterListView);
                // An empty filter resets the tag list every time it reappears.
                activity.tagAdapter.getTagFilter().filter("");

            } else {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> TagFilgerListView is already added ");
            }
        } else {
            AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> " + hasFocus);

            activity.noteTitleView.setVisibility(View.VISIBLE);
            activity.tagSearchView.setIconified(true);

            View view = activity.tagFilterContainer.getChildAt(activity.tagFilterContainer.getChildCount() - 1);
            if (view == activity.tagFilterListView) {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> remove TagFilgerListView");
                activity.tagFilterContainer.removeView(activity.tagFilterListView);

            } else {
                AppLog.debug("Penhub2Activity", "[SEARCH] onFocusChange ---> remove failed. since no TagFilgerListView");
            }
        }
    }
}
