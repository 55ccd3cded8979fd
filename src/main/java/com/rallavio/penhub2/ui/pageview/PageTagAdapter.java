/*
 * List adapter for a page's tags, each drawn from tag_input_list_item with its text and a delete
 * icon. Tags are added at the front. A delete button does not remove its own row; it reports the
 * row's position and text to the TagListener, and removeTag does the removal.
 */
package com.rallavio.penhub2.ui.pageview;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.rallavio.penhub2.R;

import java.util.ArrayList;

public class PageTagAdapter extends BaseAdapter {
  ArrayList tags = new ArrayList();
  TagListener tagListener;

  private Context context;

  public PageTagAdapter(Context context) {
    this.context = context;
  }

  public void removeTag(int position) {
    // A negative position is ignored, but a position at or past the end still throws from
    // ArrayList.remove.
    if (position < 0) return;
    tags.remove(position);
    notifyDataSetChanged();
  }

  public void updateTag(int position, String title) {
    if (title == null) {
      Log.e("PageTagAdapter", "[TAGING] setItem() -tag_name is null");
      return;
    }
    // Replaces the entry in place with a new TagItem and resets its icon to the delete selector.
    tags.set(
            position,
            new TagItem(title, R.drawable.btn_tag_delete_selector));
    notifyDataSetChanged();
  }

  public void setTagListener(TagListener listener) {
    this.tagListener = listener;
  }

  public void addTag(String title, boolean refresh) {
    if (title == null) {
      Log.e("PageTagAdapter", "[TAGING] setItem() -tag_name is null");
      return;
    }

    // Inserting at index 0 puts the newest tag first. Passing refresh as false lets addTags notify
    // once after the whole batch.
    tags.add(
            0,
            new TagItem(
                    title,
                            R.drawable.btn_tag_delete_selector));
    if (refresh) notifyDataSetChanged();
  }

  public void addTags(ArrayList titles) {
    if (titles == null || titles.size() <= 0) {
      Log.e("PageTagAdapter", "[TAGING] setItem() - tag list is null or empry!! ");
      return;
    }

    // Each title goes to the front, so titles [a, b, c] are shown as c, b, a.
    for (Object t : titles) {
      addTag((String) t, false);
    }
    notifyDataSetChanged();
  }

  @Override
  public int getCount() {
    int count = tags.size();
    Log.d("PageTagAdapter", "[TAGING] getCount() - " + count);
    return count;
  }

  @Override
  public Object getItem(int position) {
    Log.d("PageTagAdapter", "[TAGING] getItem() - ");
    return (TagItem) tags.get(position);
  }

  @Override
  public long getItemId(int position) {
    Log.d("PageTagAdapter", "[TAGING] getItemId() - " + position);
    return position;
  }

  @Override
  public View getView(final int position, View convertView, ViewGroup parent) {
    Log.d("PageTagAdapter", "[TAGING] getView() - " + position);
    // A new holder is built on every call but kept only when a row is inflated. For a recycled row
    // it is replaced by the holder stored in the view's tag.
    TagViewHolder holder = new TagViewHolder(this);
    if (convertView == null) {
      LayoutInflater mInflater =
          (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
      convertView = mInflater.inflate(R.layout.tag_input_list_item, null);
      holder.tagText = (TextView) convertView.findViewById(R.id.tv_tag_edit_box);
      holder.deleteButton =
          (ImageView) convertView.findViewById(R.id.btn_tag_item_list_add);
      convertView.setTag(holder);
    } else {
      holder = (TagViewHolder) convertView.getTag();
    }

    holder.tagText.setText(((TagItem) tags.get(position)).text);
    holder.deleteButton.setImageResource(((TagItem) tags.get(position)).iconRes);

    String tagName = holder.tagText.getText().toString();
    // The listener captures this row's position and text at bind time, so it reflects the list as
    // it was when the row was last bound.
    holder.deleteButton.setOnClickListener(new TagDeleteClickListener(this, position, tagName));
    return convertView;
  }
}
