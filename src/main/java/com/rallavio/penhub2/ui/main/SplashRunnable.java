/*
 * Runs startup for MainActivity: it calls InitializeData.init, waits one second, starts
 * Penhub2Activity, then finishes MainActivity so it leaves the back stack.
 */
package com.rallavio.penhub2.ui.main;

import android.content.Intent;

import com.rallavio.lib.log.AppLog;
import com.rallavio.lib.util.StopWatch;

class SplashRunnable implements Runnable {

	final MainActivity activity;

	SplashRunnable(MainActivity a) {
		this.activity = a;
	}

	@Override
	public void run() {

		AppLog.d("MainActivity", "-init- ..... run() entered");
		StopWatch sw = new StopWatch();

		sw.start();

		InitializeData.init(activity);

		Intent intent = new Intent(activity, Penhub2Activity.class);

		try {
			// keep the splash screen up for a moment
			Thread.sleep(1000);
		} catch (InterruptedException e) {
			// An interrupted wait is only printed; the activity switch still happens.
			e.printStackTrace();
		}
		sw.stop();
		activity.startActivity(intent);
		activity.finish();
	}
}
