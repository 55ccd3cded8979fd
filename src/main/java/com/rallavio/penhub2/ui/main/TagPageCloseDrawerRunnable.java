/*
 * Posted after a tag list click; on the handler's thread it clears the activity's tag-search flag
 * and closes the main layout's start-edge drawer.
 */
package com.rallavio.penhub2.ui.main;

import android.view.Gravity;

class TagPageCloseDrawerRunnable implements Runnable {
	final TagPageClickListener listener;

	TagPageCloseDrawerRunnable(TagPageClickListener tagItemClickListener) {
		super();
		listener = tagItemClickListener;
	}

	@Override
	public void run() {
		listener.activity.mTagSearchViewVisible = false;
		listener.activity.mMainLayout.closeDrawer(Gravity.START);
	}
}
