/*
 * Applies the sort choice stored in the tapped view's tag. It sets the fragment's sort field and
 * direction and swaps the sort toggle's top icon to match the field. It then waits on
 * awaitSyncSignal and afterwards clears the menu state and hides the submenu.
 */
package com.rallavio.penhub2.ui.pagelist;

import android.graphics.drawable.Drawable;
import android.view.View;

import com.rallavio.penhub2.R;
import com.rallavio.penhub2.ui.export.SortOrder;

class SortOrderClickListener implements View.OnClickListener {

    final PageListFragment fragment;

    SortOrderClickListener(PageListFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // The tag is read under the R.integer.key_sort_category key; a null or unknown tag falls
        // to the final branch and returns before any state or UI changes.
        PageListSortOrder tag = (PageListSortOrder) v.getTag(R.integer.key_sort_category);
        Drawable drawable;
        // The page orders share one icon and the date orders share another, so only sortDirection
        // tells ascending from descending; for example, DESENDING_BY_DATE gives ORDER_BY_DATE with
        // " DESC".
        if (tag == PageListSortOrder.ASCENING_BY_PAGE) {
            fragment.sortOrder = SortOrder.ORDER_BY_PAGE;
            fragment.sortDirection = " ASC";
            drawable = fragment.getResources().getDrawable(R.drawable.btn_bottom_sort_by_page_selector);
        } else if (tag == PageListSortOrder.DESENDING_BY_PAGE) {
            fragment.sortOrder = SortOrder.ORDER_BY_PAGE;
            fragment.sortDirection = " DESC";
            drawable = fragment.getResources().getDrawable(R.drawable.btn_bottom_sort_by_page_selector);
        } else if (tag == PageListSortOrder.ASCENING_BY_DATE) {
            fragment.sortOrder = SortOrder.ORDER_BY_DATE;
            fragment.sortDirection = " ASC";
            drawable = fragment.getResources().getDrawable(R.drawable.btn_bottom_sort_by_date_selector);
        } else if (tag == PageListSortOrder.DESENDING_BY_DATE) {
            fragment.sortOrder = SortOrder.ORDER_BY_DATE;
            fragment.sortDirection = " DESC";
            drawable = fragment.getResources().getDrawable(R.drawable.btn_bottom_sort_by_date_selector);
        } else {
            return;
        }
        // Only the top drawable is set; passing null for the other three sides leaves them without
        // a drawable.
        fragment.sortToggle.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        fragment.sortToggle.setChecked(true);
        // A failed reload is only printed, so the menu still updates and closes.
        try {
            fragment.awaitSyncSignal();
        } catch (Exception e) {
            e.printStackTrace();
        }
        fragment.updateMenuState(PageListAction.NONE);
        fragment.hideSubMenu(true);
    }

}
