/*
 * Wraps a task for a worker thread so that, whether it returns or throws, the activity's
 * hideDialog afterwards runs on the UI thread, matching the beginLoading done before it started.
 */
package com.rallavio.penhub2.ui.main;

class ActivityTaskRunnable implements Runnable {
	final BaseActivity activity;
	private final Runnable task;

	ActivityTaskRunnable(BaseActivity iterationActivity, Runnable t) {
		super();
		activity = iterationActivity;
		task = t;
	}

	@Override
	public void run() {
		try {
			task.run();
		} finally {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					activity.hideDialog();
				}
			});
		}
	}

}
