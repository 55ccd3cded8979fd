/*
 * Caches a page row's child views; PageListAdapter.getView stores it as the row's tag to skip
 * repeated lookups.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

class PageListViewHolder {
    FrameLayout itemFrame;
    ImageView thumbnail;
    TextView pageNumber;
    CheckableImageView checkBox;
}
