/*
 * Filters a TagSimpleAdapter's tags by a typed query. Filter runs performFiltering on a worker
 * thread and publishResults on the UI thread. The first only reads adapter.allItems and returns a
 * result list; the second copies that list into adapter.filteredItems and notifies the adapter.
 */
package com.rallavio.penhub2.ui.main;

import android.util.Log;
import android.widget.Filter;

import com.rallavio.lib.tag.HangulMatcher;
import com.rallavio.lib.tag.Tag;

import java.util.ArrayList;
import java.util.Iterator;

class TagFilter extends Filter {

	final TagSimpleAdapter adapter;

	TagFilter(TagSimpleAdapter a) {
		this.adapter = a;
	}

	@Override
	protected FilterResults performFiltering(CharSequence constraint) {
		Log.e("TagListSimpleAdapter", "[TAGING] performFiltering() is called ~~~");

		// The query is lowercased once so that the substring test below ignores case; each tag
		// name is lowercased when it is compared.
		constraint = constraint.toString().toLowerCase();

		FilterResults result = new FilterResults();

		if (constraint != null && constraint.toString().length() > 0) {

			ArrayList filteredItems = new ArrayList();
			for (int i = 0, l = adapter.allItems.size(); i < l; i++) {
				Tag m = (Tag) adapter.allItems.get(i);
				Log.d("TagListSimpleAdapter", "[TAGING] performFiltering() - [constraint:tag] =  " + constraint + " : " + m.name);

				// A tag matches if HangulMatcher.containsChosungMatch accepts it or, failing that,
				// if its lowercased name contains the query. The else stops a tag from being added
				// twice. For the query Ab, a tag named Lab matches because lab contains ab.
				if (HangulMatcher.containsChosungMatch(m.name, constraint.toString())) {
					Log.d("TagListSimpleAdapter", "[TAGING] performFiltering() - found tag: " + m.name);
					filteredItems.add(m);
				} else {
					if (m.name.toLowerCase().contains(constraint)) {
						Log.d("TagListSimpleAdapter", "[TAGING] performFiltering() - found tag: " + m.name);
						filteredItems.add(m);
					}
				}
			}

			result.values = filteredItems;
			result.count = filteredItems.size();

		} else {
			// An empty query returns the adapter's own allItems list, so every tag is shown.
			result.values = adapter.allItems;
			result.count = adapter.allItems.size();
		}
		return result;
	}

	@Override
	protected void publishResults(CharSequence constraint, FilterResults results) {
		Log.e("TagListSimpleAdapter", "[TAGING] publishResultspublishResults() is called ~~~");

		if (results != null) {
			ArrayList filteredTags = (ArrayList) results.values;

			if (filteredTags != null) {
				// Elements are copied into the existing list rather than replacing it, so
				// filteredItems stays a separate list even when the result is allItems itself.
				adapter.filteredItems.clear();
				Iterator iter = filteredTags.iterator();
				while (iter.hasNext()) {
					Tag tag = (Tag) iter.next();
					Log.d("TagListSimpleAdapter", "[TAGING] publishResultspublishResults() - add tag: " + tag.name);
					adapter.filteredItems.add(tag);
				}

				// Let the adapter know about the updated list
				adapter.notifyDataSetChanged();
			}
		}
	}
}
