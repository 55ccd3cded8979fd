/*
 * Caches one tag-list row's widgets; which fields are set depends on the row's category.
 */
package com.rallavio.penhub2.ui.main;

import android.widget.ImageView;
import android.widget.TextView;

// holder pattern
class TagListViewHolder {

	final TagListAdapter adapter;
	ImageView icon;
	TextView name;
	TextView count;
	TextView title;

	TagListViewHolder(TagListAdapter a) {
		this.adapter = a;
	}

}
