/*
 * Runs PageListFragment.awaitSyncSignal on whatever thread executes it; only the fragment is
 * called, not the activity.
 */
package com.rallavio.penhub2.ui.main;

import com.rallavio.penhub2.ui.pagelist.PageListFragment;

class PageListRefreshRunnable implements Runnable {

	final Penhub2Activity activity;
	private final PageListFragment pageList;

	PageListRefreshRunnable(Penhub2Activity a, PageListFragment p) {
		this.activity = a;
		this.pageList = p;
	}

	@Override
	public void run() {
		pageList.awaitSyncSignal();
	}

}
