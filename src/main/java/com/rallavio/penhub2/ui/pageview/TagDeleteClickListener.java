/*
 * Click handler for a tag row's delete button. It only reports the position and text captured at
 * bind time to the adapter's tagListener and removes nothing itself.
 */
package com.rallavio.penhub2.ui.pageview;

import android.view.View;

class TagDeleteClickListener implements View.OnClickListener {
  final PageTagAdapter adapter;
  private final int position;
  private final String tagText;

  TagDeleteClickListener(PageTagAdapter adapter, int position, String tagText) {
    this.adapter = adapter;
    this.position = position;
    this.tagText = tagText;
  }

  @Override
  public void onClick(View v) {
    adapter.tagListener.onTagChanged(position, tagText);
  }
}
