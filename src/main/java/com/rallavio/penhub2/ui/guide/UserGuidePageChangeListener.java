/*
 * Page-change listener for the user guide pager that holds its fragment but does nothing when a
 * page is selected.
 */
package com.rallavio.penhub2.ui.guide;

import android.support.v4.view.ViewPager.SimpleOnPageChangeListener;

class UserGuidePageChangeListener extends SimpleOnPageChangeListener {

	final UserGuideFragment fragment;

	UserGuidePageChangeListener(UserGuideFragment iterationFragment) {
		super();
		fragment = iterationFragment;
	}

	@Override
	public void onPageSelected(int arg0) {
	}

}
