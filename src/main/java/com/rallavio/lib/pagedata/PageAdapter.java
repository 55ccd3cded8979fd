/*
 * Feeds a list of PageData entries to a list view: the constructor stores the list and a layout
 * inflater, getCount and getItem read the list, and positionOfIndex maps a page index back to its
 * list position.
 */
package com.rallavio.lib.pagedata;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

public class PageAdapter extends BaseAdapter {

	private ArrayList cachedItems = null;

	/**
	 * Static, so every PageAdapter shares it, and each new adapter overwrites it with its own
	 * context.
	 */
	private static Context context;

	private List pageList;

	private static LayoutInflater inflater = null;

	public PageAdapter(Context context, List pageList) {

		PageAdapter.context = context;
		// layout inflater set
		inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		this.pageList = (List) pageList;
	}

	// Returns the position of the page with the given index, or -1 if absent.
	public int positionOfIndex(int pageIndex)
	{
		int page=0;
        // Every element is cast to PageData, and when page indices repeat the first position wins.
        for(Object st : pageList)
        {
        	PageData pg = (PageData)st;
        	if (pg.pageIdx == pageIndex) return page;
        	page++;
        }
        return -1;
	}
	
	@Override
	public int getCount() {

		if (pageList == null) {
			return 0;
		} else {
			return pageList.size();
		}
	}

	@Override
	public Object getItem(int position) {

		Object info = null;
		// A position outside the list, e.g. 5 in a list of 3, makes get throw; the catch turns
		// that into a null result.
		try {
			if (pageList != null) {
				info = pageList.get(position);
			}
		} catch (IndexOutOfBoundsException e) {
		}

		return info;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		return (null);
	}
}
