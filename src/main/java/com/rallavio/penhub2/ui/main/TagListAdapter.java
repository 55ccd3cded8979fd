/*
 * Builds the sectioned rows of a tag list from a flat list of Tag objects and draws each row with
 * a layout chosen by its category. setItems and setItemsWithMenu each rebuild the shared items
 * list, adding synthetic SEPERATE, TITLE and placeholder FAVORITE tags between the real ones. Both
 * then call notifyDataSetChanged, so the list view asks again for getCount and getView. getView
 * reads items by position, inflates the matching layout, fills a TagListViewHolder and binds text,
 * counts and icons.
 */
package com.rallavio.penhub2.ui.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.lib.tag.Tag;
import com.rallavio.lib.tag.TagCategory;
import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.R;

import java.util.ArrayList;
import java.util.Iterator;

public class TagListAdapter extends BaseAdapter {

	/**
	 * Used only to get the LayoutInflater in getView.
	 */
	private Context context;
	/**
	 * Rows in display order, including synthetic separators and titles. Each entry is cast to Tag
	 * wherever it is read, so only Tag objects may be added.
	 */
	ArrayList items = new ArrayList();

	public TagListAdapter(Context ctx) {
		this.context = ctx;
	}

	// refreshes the list view
	public void setItems(ArrayList tags) {
		// With at least one tag, the rows are: one favourite row, a separator, a NOTES title
		// followed by every BOOK tag, a separator, then a TAG title followed by every NORMAL tag,
		// each group in input order. For example, FAV a, FAV b, BOOK x, NORMAL t1, NORMAL t2 gives
		// a, SEPERATE, NOTES, x, SEPERATE, TAG, t1, t2, which is eight rows. b is dropped because
		// only the first favourite is kept.
		if (tags != null && tags.size() > 0) {

			AppLog.d("TagListAdapter", "[TAGING] setItems - " + tags.size());
			items.clear();

			ArrayList favList = new ArrayList();
			ArrayList bookList = new ArrayList();
			ArrayList tagList = new ArrayList();

			Iterator iter = tags.iterator();
			while (iter.hasNext()) {
				Tag tag = (Tag) iter.next();
				if (tag.category == TagCategory.FAVORITE) {
					favList.add(tag);
				} else if (tag.category == TagCategory.BOOK) {
					bookList.add(tag);
				} else if (tag.category == TagCategory.NORMAL) {
					tagList.add(tag);
				} else {
					// Tags of any other category, such as MENU or TITLE, are logged and left out.
					AppLog.d("TagListAdapter", "[TAGING] setItems - unknown tag");
				}
			}

			// Without a real favourite tag, a placeholder built from the string FAVORITE takes its
			// place, so the section is always present.
			if (favList.size() > 0) {
				items.add((Tag) favList.get(0));
			} else {
				items.add(new Tag(TagCategory.FAVORITE, null, "FAVORITE", 0));
			}
			items.add(new Tag(TagCategory.SEPERATE, null, null, 0));

			items.add(new Tag(TagCategory.TITLE, "NOTES", null, 0));
			iter = bookList.iterator();
			while (iter.hasNext()) {
				Tag tag = (Tag) iter.next();
				items.add(tag);
			}

			items.add(new Tag(TagCategory.SEPERATE, null, null, 0));

			items.add(new Tag(TagCategory.TITLE, "TAG", null, 0));
			iter = tagList.iterator();
			while (iter.hasNext()) {
				Tag tag = (Tag) iter.next();
				items.add(tag);
				AppLog.d("TagListAdapter", "[TAG] added normal tag: " + tag.name
						+ " count: " + tag.countText);
			}
		} else {
			// Null or empty input leaves a single placeholder favourite row, with no separators or
			// titles.
			items.clear();
			items.add(new Tag(TagCategory.FAVORITE, null, "FAVORITE", 0));
		}
		notifyDataSetChanged();
	}

	/**
	 * Works like setItems, but menu rows come first and there is no NOTES section. Each
	 * MenuItemData becomes a MENU tag followed by its own separator. If tags is non-empty, the
	 * favourite row, a separator, the TAG title and the NORMAL tags follow; BOOK tags are skipped.
	 * With two menu items and the tags FAV a, NORMAL t, the rows are menu1, SEPERATE, menu2,
	 * SEPERATE, a, SEPERATE, TAG, t. Null or empty tags leave only the menu rows, with no
	 * favourite placeholder.
	 */
	public void setItemsWithMenu(ArrayList tags, ArrayList menuList) {

		/* refreshes the list view */
		items.clear();

		ArrayList menuTagList = new ArrayList();
		ArrayList favList = new ArrayList();
		ArrayList bookList = new ArrayList();
		ArrayList tagList = new ArrayList();

		// add menu first
		if (menuList != null && menuList.size() > 0) {
			Iterator iter = menuList.iterator();
			while (iter.hasNext()) {
				MenuItemData menu = (MenuItemData) iter.next();
				// getView reads a MENU tag's name as the row text and its count as the icon
				// background resource.
				menuTagList.add(new Tag(TagCategory.MENU, menu.title, menu.iconRes));
			}
			if (menuTagList.size() > 0) {
				iter = menuTagList.iterator();
				while (iter.hasNext()) {
					Tag tag = (Tag) iter.next();
					items.add(tag);
					items.add(new Tag(TagCategory.SEPERATE, null, null, 0));
				}
			} else {
				items.add(new Tag(TagCategory.SEPERATE, null, null, 0));
			}
		}

		if (tags != null && tags.size() > 0) {

			AppLog.d("TagListAdapter", "[TAGING] setItems - " + tags.size());

			Iterator iter = tags.iterator();
			while (iter.hasNext()) {
				Tag tag = (Tag) iter.next();
				if (tag.category == TagCategory.FAVORITE) {
					favList.add(tag);
				} else if (tag.category == TagCategory.BOOK) {
					// books are not listed here
				} else if (tag.category == TagCategory.NORMAL) {
					tagList.add(tag);
				} else {
					AppLog.d("TagListAdapter", "[TAGING] setItems - unknown tag");
				}
			}

			if (favList.size() > 0) {
				items.add((Tag) favList.get(0));
			} else {
				items.add(new Tag(TagCategory.FAVORITE, null, "FAVORITE", 0));
			}

			items.add(new Tag(TagCategory.SEPERATE, null, null, 0));

			items.add(new Tag(TagCategory.TITLE, "TAG", null, 0));
			iter = tagList.iterator();
			while (iter.hasNext()) {
				Tag tag = (Tag) iter.next();
				items.add(tag);
				AppLog.d("TagListAdapter", "[TAG] added normal tag: " + tag.name
						+ " count: " + tag.countText);
			}

		}

		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		AppLog.d("TagListAdapter", "[TAGING] TagListAdapter - " + items.size());
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are positions, so they change whenever either setter rebuilds the list.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		AppLog.d("TagListAdapter", "[TAGING] getView() - " + position);
		Tag item = (Tag) items.get(position);

		// Each call makes a fresh holder and inflates a fresh layout for the row's category,
		// overwriting convertView. This means a recycled view of another category is never bound
		// through the wrong holder fields.
		TagListViewHolder holder = new TagListViewHolder(this);

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		if (item.category == TagCategory.MENU) {
			convertView = inflater.inflate(R.layout.penhub2_menu_list_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.iv_main_menu_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.tv_main_menu_title);

			convertView.setTag(R.id.TAG_NAME, item.name);
			AppLog.d("TagListAdapter", "[TAGING] curItem [" + position + "] - "
					+ item.name);
		}

		if (item.category == TagCategory.FAVORITE) {
			convertView = inflater.inflate(R.layout.tag_favorite_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.side_menu_favorite_icon);
			holder.name = (TextView) convertView
					.findViewById(R.id.side_menu_favorite_text);
			holder.count = (TextView) convertView
					.findViewById(R.id.side_menu_favorite_count);

			convertView.setTag(R.id.TAG_NAME, item.name);
			AppLog.d("TagListAdapter", "[TAGING] curItem [" + position + "] - "
					+ item.name);

		} else if (item.category == TagCategory.TITLE) {
			convertView = inflater.inflate(R.layout.tag_title_item, null);
			holder.title = (TextView) convertView
					.findViewById(R.id.side_menu_title_text);

			AppLog.d("TagListAdapter", "[TAGING] curItem [" + position + "] - "
					+ item.alias);
		} else if (item.category == TagCategory.BOOK) {

			convertView = inflater.inflate(R.layout.tag_book_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.side_menu_book_text);
			holder.icon = (ImageView) convertView.findViewById(R.id.side_menu_book_icon);
			holder.count = (TextView) convertView
					.findViewById(R.id.side_menu_book_count);

			// The icon is chosen by a case-sensitive substring test, and the first match wins. A
			// name containing Starter or basic gets the basic-note icon, then Research and then
			// Standard are checked, and any other name gets the starter-note icon. For example,
			// Starter Research gets the basic-note icon.
			if (item.name.contains("Starter")) {
				holder.icon.setImageResource(R.drawable.ico_basicnote_menu);
			} else if (item.name.contains("basic")) {
				holder.icon.setImageResource(R.drawable.ico_basicnote_menu);
			} else if (item.name.contains("Research")) {
				holder.icon.setImageResource(R.drawable.ico_researchnote_menu);
			} else if (item.name.contains("Standard")) {
				holder.icon.setImageResource(R.drawable.ico_standardnote_menu);
			} else {
				holder.icon.setImageResource(R.drawable.ico_starternote_menu);
			}

			convertView.setTag(R.id.TAG_NAME, item.name);
			AppLog.d("TagListAdapter", "[TAGING] curItem [" + position + "] - "
					+ item.name);

		} else if (item.category == TagCategory.NORMAL) {

			convertView = inflater.inflate(R.layout.tag_normal_item, null);
			holder.name = (TextView) convertView.findViewById(R.id.tv_tag_name);
			holder.count = (TextView) convertView.findViewById(R.id.tv_tag_count);

			convertView.setTag(R.id.TAG_NAME, item.name);
			AppLog.d("TagListAdapter", "[TAGING] curItem [" + position + "] - "
					+ item.name);

		} else if (item.category == TagCategory.SEPERATE) {
			convertView = inflater.inflate(R.layout.tag_seperator_item, null);
			holder.icon = (ImageView) convertView
					.findViewById(R.id.side_menu_separator);

			AppLog.d("TagListAdapter", "[TAGING] curItem [" + position + "] - SEPERATE");
		} else {
			AppLog.e("TagListAdapter", "[TAGING] unknown tag data....");
		}

		// Only the widgets found for this row's category are non-null in the holder.
		convertView.setTag(holder);

		Tag curItem = (Tag) items.get(position);
		if (curItem == null) {
			AppLog.d("TagListAdapter", "[TAGING] item is nul");
		}

		// Binding uses only the holder fields filled above for that category. TITLE rows show
		// alias, SEPERATE rows colour their line, and MENU rows take their icon from count.
		if (curItem.category == TagCategory.MENU) {
			holder.icon.setBackgroundResource(curItem.count);
			holder.name.setText(curItem.name);
		} else if (curItem.category == TagCategory.FAVORITE) {
			holder.name.setText(curItem.name);
			holder.count.setText(curItem.countText);
		} else if (curItem.category == TagCategory.BOOK) {
			// BOOK rows also get a grid background behind the icon image chosen above.
			holder.icon.setBackgroundResource(R.drawable.ic_action_view_as_grid);
			holder.name.setText(curItem.name);
			holder.count.setText(curItem.countText);
		} else if (curItem.category == TagCategory.TITLE) {
			holder.title.setText(curItem.alias);
		} else if (curItem.category == TagCategory.NORMAL) {
			holder.name.setText(curItem.name);
			holder.count.setText(curItem.countText);
		} else if (curItem.category == TagCategory.SEPERATE) {
			holder.icon.setBackgroundResource(R.color.title_bottom_line);
		}

		return convertView;
	}

}
