package com.rallavio.penhub2.ui.main;

import android.view.View;
import android.widget.AdapterView;

import com.rallavio.lib.tag.Tag;

//The click listener for item within the tag list
class ItemClickListener implements AdapterView.OnItemClickListener {

	final Penhub2Activity activity;

	ItemClickListener(Penhub2Activity a) {
		this.activity = a;
	}

	@SuppressWarnings("rawtypes")
	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// get the clicked item name
		Tag item = (Tag) activity.mTagFilterListView.getItemAtPosition(position);
		// The true argument submits the query, so selecting a tag also runs onQueryTextSubmit, not
		// only the text change.
		activity.mTagSearchView.setQuery(item.name, true);
	}

}
