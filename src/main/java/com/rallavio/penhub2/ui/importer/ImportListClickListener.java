/*
 * Item click listener whose handler does nothing; ImportFragment replaces it with
 * ImportItemClickListener in onCreateView.
 */
package com.rallavio.penhub2.ui.importer;

import android.view.View;
import android.widget.AdapterView;

class ImportListClickListener implements AdapterView.OnItemClickListener {
	final ImportFragment fragment;

	ImportListClickListener(ImportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
	}
}
