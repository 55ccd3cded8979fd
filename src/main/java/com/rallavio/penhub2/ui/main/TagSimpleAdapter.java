/*
 * Backs a searchable list that holds only NORMAL tags. setItems fills allItems. TagFilter, created
 * fresh by each getFilter call, matches allItems against the query, copies the hits into
 * filteredItems and calls notifyDataSetChanged. getCount and getItem read filteredItems, so rows
 * appear only after a filter pass has published its results.
 */
package com.rallavio.penhub2.ui.main;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.TextView;

import com.rallavio.lib.tag.Tag;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.penhub2.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TagSimpleAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Every NORMAL tag from the last non-empty setItems call; TagFilter reads this list directly.
	 */
	ArrayList allItems = new ArrayList();
	/**
	 * Filled by TagFilter.publishResults; the row count comes from this list.
	 */
	ArrayList filteredItems = new ArrayList();

	public TagSimpleAdapter(Context ctx) {
		this.context = ctx;
	}

	public Filter getFilter() {
		Filter filter = new TagFilter(this);
		return filter;
	}

	// refreshes the list view
	public void setItems(ArrayList tags) {
		// Null or empty input changes nothing except sending a notification, so allItems keeps the
		// previous tags.
		if (tags != null && tags.size() > 0) {

			Log.d("TagListSimpleAdapter", "[TAGING] setItems - " + tags.size());
			allItems.clear();

			ArrayList tagList = new ArrayList();

			Iterator iter = tags.iterator();
			while (iter.hasNext()) {
				Tag tag = (Tag) iter.next();
				if (tag.category == TagCategory.NORMAL) {
					allItems.add(tag);
				}
			}

		}
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		Log.d("TagListSimpleAdapter", "[TAGING] TagListAdapter - " + allItems.size());
		return filteredItems.size();
	}

	@Override
	public Object getItem(int position) {
		return filteredItems.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		Log.d("TagListSimpleAdapter", "[TAGING] getView() - " + position);

		ArrayList tagList = new ArrayList();
		// Reads filteredItems when it has rows and allItems otherwise.
		if ((filteredItems != null) && (filteredItems.size() > 0)) {
			tagList = filteredItems;
		} else {
			tagList = allItems;
		}

		TagSimpleViewHolder holder = new TagSimpleViewHolder(this);

		// A holder is inflated and cached only for a new view. A recycled view reuses the holder
		// stored in its tag, which works because every row uses the same layout.
		if (convertView == null) {
			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			convertView = inflater.inflate(R.layout.tag_normal_item, null);

			holder.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
			holder.count = (TextView) convertView.findViewById(R.id.tv_tag_count);

			convertView.setTag(holder);
		} else {
			holder = (TagSimpleViewHolder) convertView.getTag();
		}

		Tag curItem = (Tag) tagList.get(position);
		Log.d("TagListSimpleAdapter", "[TAGING] curItem [" + position + "] - "
				+ curItem.name);
		if (curItem != null) {
			holder.name.setText(curItem.name);
			holder.count.setText(curItem.countText);
		}

		return convertView;
	}

}
