/*
 * Posted after a drawer-menu click; on the handler's thread it clears the activity's tag-search
 * flag and closes the main layout's start-edge drawer.
 */
package com.rallavio.penhub2.ui.main;

import android.view.Gravity;

class CloseDrawerRunnable implements Runnable{
	final TagItemClickListener listener;

	CloseDrawerRunnable(TagItemClickListener tagItemClickListener) {
		super();
		listener = tagItemClickListener;
	}

	@Override
	public void run() {
		listener.activity.mTagSearchViewVisible = false;
		listener.activity.mMainLayout.closeDrawer(Gravity.START);
	}
}
