/*
 * Caches the name and count TextViews of a recycled TagSimpleAdapter row.
 */
package com.rallavio.penhub2.ui.main;

import android.widget.TextView;

// holder pattern
class TagSimpleViewHolder {

	final TagSimpleAdapter adapter;
	TextView name;
	TextView count;

	TagSimpleViewHolder(TagSimpleAdapter a) {
		this.adapter = a;
	}

}
