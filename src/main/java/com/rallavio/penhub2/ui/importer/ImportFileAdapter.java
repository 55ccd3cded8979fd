/*
 * List adapter that shows the name of each backup File in ImportFragment's list and reuses row
 * views through an ImportFileViewHolder stored as the view's tag.
 */
package com.rallavio.penhub2.ui.importer;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallavio.penhub2.R;

import java.io.File;
import java.util.List;

class ImportFileAdapter extends BaseAdapter {
	/**
	 * Raw list of File objects; null until setFiles, and a null list reads as zero rows.
	 */
	List files = null;
	final ImportFragment fragment;

	ImportFileAdapter(ImportFragment fragment) {
		this.fragment = fragment;
	}

	/**
	 * Triggers no redraw itself; ImportFragment calls it in onCreateView, before the list is first
	 * drawn.
	 */
	public void setFiles(List items) {
		files = items;
	}

	@Override
	public int getCount() {
		return files == null ? 0 : files.size();
	}

	@Override
	public Object getItem(int position) {
		return files == null ? null : files.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A fresh holder is made on each call, but on the reuse path it is replaced by the one
		// stored in the view's tag.
		ImportFileViewHolder h = new ImportFileViewHolder(this);
		View v;
		if (convertView == null) {
			// "layout_inflater" is the value of Context.LAYOUT_INFLATER_SERVICE.
			LayoutInflater vi = (LayoutInflater) this.fragment.getActivity().getSystemService("layout_inflater");
			v = vi.inflate(R.layout.file_import_list_item, null);
			h.nameView = (TextView) v.findViewById(R.id.tv_import_file_name);
			v.setTag(h);
		} else {
			v = convertView;
			h = (ImportFileViewHolder) v.getTag();
			// Only reused rows are colored from selected: green when true, white when false; a
			// newly inflated row keeps the layout's own background.
			if (h.selected) {
				h.nameView.setBackgroundColor(this.fragment.getActivity().getResources().getColor(R.color.green));
			} else {
				h.nameView.setBackgroundColor(this.fragment.getActivity().getResources().getColor(R.color.white));
			}
		}
		// Each item must be a File; the row shows only its name, for example "notes.pgk", without
		// the folder.
		h.nameView.setText(((File) this.files.get(position)).getName());

		return v;
	}
}
