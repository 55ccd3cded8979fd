/*
 * Carries one message string to Penhub2Activity.refreshDrawer, so a drawer refresh can be posted
 * and run later.
 */
package com.rallavio.penhub2.ui.main;

class ActivityMessageRunnable implements Runnable {

	final Penhub2Activity activity;
	final private String message;

	ActivityMessageRunnable(Penhub2Activity a, String m) {
		this.activity = a;
		this.message = m;
	}

	@Override
	public void run() {
		activity.refreshDrawer(message);
	}

}
