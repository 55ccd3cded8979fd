/*
 * Looks up the tapped File in the adapter and posts an ImportConfirmRunnable to the fragment's
 * importHandler, so the confirm dialog opens on a later pass of that handler.
 */
package com.rallavio.penhub2.ui.importer;

import android.view.View;
import android.widget.AdapterView;

import java.io.File;

class ImportItemClickListener implements AdapterView.OnItemClickListener {
	final ImportFragment fragment;

	ImportItemClickListener(ImportFragment fragment) {
		this.fragment = fragment;
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		File importTarget = (File)fragment.adapter.getItem(position);
		fragment.importHandler.post(new ImportConfirmRunnable(this, importTarget));
	}
}
