/*
 * Keeps the fragment's position tracking in step with one row's pager. When a page is selected, it
 * stores the page index as subPosition and the row's index in noteListContainer as mainPosition,
 * and records the page in that row's MenuItemState.
 */
package com.rallavio.penhub2.ui.booklist;

import android.support.v4.view.ViewPager;
import android.view.View;

class PageChangeListener implements ViewPager.OnPageChangeListener {

    final BookListFragment fragment;

    private final View page;

    PageChangeListener(BookListFragment fragment, View page) {
        this.fragment = fragment;
	this.page = page;
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    @Override
    public void onPageScrolled(int position, float positionOffset,
	    int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
	// An open menu closes first, so no submenu shifts the rows below it.
	fragment.refreshSubMenuAt(fragment.noteListContainer, page);
	fragment.subPosition = position;
	fragment.mainPosition = fragment.noteListContainer.indexOfChild(page);
	MenuItemState state = fragment.subPositions.get(fragment.mainPosition);
	state.position = fragment.subPosition;
	// Writing the state back makes this row's entry in subPositions hold the updated state.
	fragment.subPositions.set(fragment.mainPosition, state);
    }

}
