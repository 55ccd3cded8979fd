/*
 * Holds one tag row's text view and delete button, so a recycled row skips its view lookups.
 */
package com.rallavio.penhub2.ui.pageview;

import android.widget.ImageView;
import android.widget.TextView;

public class TagViewHolder{
  final PageTagAdapter adapter;

  public TagViewHolder(PageTagAdapter adapter) {

    this.adapter = adapter;
  }

  TextView tagText;
  ImageView deleteButton;
}
