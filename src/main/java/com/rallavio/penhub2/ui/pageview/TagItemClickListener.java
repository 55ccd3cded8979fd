/*
 * Tapping a row in the page's tag list puts the dialog in editing mode. The row's label goes into
 * the input and is remembered along with its position, and the add button switches to its update
 * image, so the next save renames that tag.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;
import android.widget.AdapterView;

import com.rallavio.penhub2.R;

class TagItemClickListener implements AdapterView.OnItemClickListener {
    final TagDialogFragment fragment;

    TagItemClickListener(TagDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onItemClick(AdapterView parent, View view, int position, long id) {

        TagViewHolder holder = (TagViewHolder) view.getTag();

        if (holder != null) {
            String label = holder.tagText.getText().toString();

            fragment.tagInput.setText(label);
            fragment.editingTag = label;
            fragment.editing = true;
            fragment.editingIndex = position;
            fragment.addButton.setImageResource(R.drawable.btn_tag_update_selector);
        }
    }
}
