/*
 * Turns off the activity's indeterminate progress indicator; SearchQueryListener posts it two
 * seconds after a submit.
 */
package com.rallavio.penhub2.ui.main;

class HideProgressRunnable implements Runnable {

	final SearchQueryListener owner;

	HideProgressRunnable(SearchQueryListener a) {
		this.owner = a;
	}

	@Override
	public void run() {
		owner.activity.setProgressBarIndeterminateVisibility(false);
	}

}
