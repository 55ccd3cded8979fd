/*
 * Connects a SearchView to the activity's tag list. Typing filters mTagFilterListView, and an
 * empty query clears the filter. Submitting hides the keyboard, shows a short toast and turns on
 * the indeterminate progress indicator, which HideProgressRunnable turns off two seconds later.
 */
package com.rallavio.penhub2.ui.main;

import android.content.Context;
import android.os.Handler;
import android.view.inputmethod.InputMethodManager;
import android.widget.SearchView;
import android.widget.Toast;

class SearchQueryListener implements SearchView.OnQueryTextListener {

	final Penhub2Activity activity;
	private final SearchView searchView;

	SearchQueryListener(Penhub2Activity a, SearchView v) {
		this.activity = a;
		this.searchView = v;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		if (newText.length() > 0) {
			activity.mTagFilterListView.setFilterText(newText.toString());
		} else {
			activity.mTagFilterListView.clearTextFilter();
		}
		return false;
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		InputMethodManager imm = (InputMethodManager) activity
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(searchView.getWindowToken(), 0);
		Toast.makeText(activity.getBaseContext(), "dummy Search", Toast.LENGTH_SHORT)
		.show();
		activity.setProgressBarIndeterminateVisibility(true);

		// The delay is 2000 ms. new Handler() binds to the calling thread's looper, which is the
		// UI thread for SearchView callbacks.
		new Handler().postDelayed(new HideProgressRunnable(this), 2000);

		return false;
	}

}
