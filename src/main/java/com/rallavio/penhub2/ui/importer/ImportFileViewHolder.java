/*
 * Row holder caching a row's name TextView and its selected flag.
 */
package com.rallavio.penhub2.ui.importer;

import android.widget.TextView;

public class ImportFileViewHolder {
	TextView nameView;
	boolean selected;
	final ImportFileAdapter adapter;

	public ImportFileViewHolder(ImportFileAdapter adapter) {
		this.adapter = adapter;
	}
}
