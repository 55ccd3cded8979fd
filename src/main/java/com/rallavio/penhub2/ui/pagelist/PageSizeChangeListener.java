/*
 * Callback interface with one method taking a page data index and grid position.
 */
package com.rallavio.penhub2.ui.pagelist;

public interface PageSizeChangeListener {
    void onPageItemClicked(final int pageDataIdx, final int position);
}
