/*
 * Drives tag search from the search view. Each text change re-filters the tag adapter. A submit
 * drops focus, removes the suggestion list and opens the page list in mode 2 with the page indices
 * the tag manager finds for the query.
 */
package com.rallavio.penhub2.ui.main;

import android.widget.SearchView;
import android.widget.Toast;

import com.rallavio.lib.log.AppLog;

class SearchQueryListener2 implements SearchView.OnQueryTextListener {
    final Penhub2Activity activity;

    SearchQueryListener2(Penhub2Activity activity) {
        this.activity = activity;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        AppLog.debug("Penhub2Activity", "[SEARCH]  onQueryTextChange ---> " + newText);

        // Both branches filter; empty text passes "" so the full tag list comes back.
        if (newText.length() > 0) {
            activity.mTagSimpleAdapter.getFilter().filter(newText);
        } else {
            activity.mTagSimpleAdapter.getFilter().filter("");
        }

        // Returning false lets the SearchView also perform its default handling.
        return false;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        AppLog.debug("Penhub2Activity", "[SEARCH] onQueryTextSubmit ---> " + query);

        activity.mTagSearchView.clearFocus();
        activity.mTagFilterListViewContainer.removeView(activity.mTagFilterListView);

        try {
            int[] pages = activity.mTagManager.searchPageIndices(query);
            // The page list is opened even when pages is null; the toast below is shown only in
            // that case.
            activity.showPageListFragment2(2, null, pages, query);

            if (pages == null) {
                Toast.makeText(activity, "No page founded", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
            AppLog.error("Penhub2Activity", "[TAGING] Exception: " + e.getMessage());
        }

        return false;
    }
}
