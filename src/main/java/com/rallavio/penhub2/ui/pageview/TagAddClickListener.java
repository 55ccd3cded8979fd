/*
 * Saves the typed tag when the add button is tapped and restores the button's add image, which
 * editing mode had switched to update.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

import com.rallavio.penhub2.R;

class TagAddClickListener implements View.OnClickListener {
    final TagDialogFragment fragment;

    TagAddClickListener(TagDialogFragment fragment) {

        this.fragment = fragment;
    }

    @Override
    public void onClick(View view) {

        fragment.saveTag();

        fragment.addButton.setImageResource(R.drawable.btn_tag_add_selector);
    }

}
