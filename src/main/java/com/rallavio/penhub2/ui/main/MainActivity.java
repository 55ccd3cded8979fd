/*
 * Start screen that sets its layout, resets DatabaseHelper.initialized and loads data behind a
 * spinner. initializeData2 hands a SplashRunnable to runWithDialog, which runs it on a worker
 * thread and hides the spinner when it ends. The same load is repeated when a started activity
 * returns the result that onActivityResult checks for.
 */
package com.rallavio.penhub2.ui.main;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import com.rallavio.penhub2.R;
import com.rallavio.penhub2.database.DatabaseHelper;
import com.rallavio.lib.log.AppLog;

public class MainActivity extends com.rallavio.penhub2.ui.main.BaseActivity {

	private Handler uiHandler = new Handler();

	// -----------------------------------
	// Data
	// -----------------------------------
	private void initializeData2() {
		AppLog.logDebug("MainActivity", "-init- initializeData()");
		// Non-inverse spinner; the two-argument runWithDialog runs the task off the UI thread.
		runWithDialog(false, new SplashRunnable(this));
	}
	
	

	// -----------------------------------
	// Override Methods
	// -----------------------------------
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data){
		// Request code 1 reloads only on RESULT_OK. Any other request reloads on RESULT_CANCELED.
		if (1 == requestCode) {
			if (Activity.RESULT_OK == resultCode) {
				initializeData2();
			}
		} else {
			if (Activity.RESULT_CANCELED == resultCode) {
				initializeData2();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_activity);
		// Cleared before initializeData2 so the load below starts with the flag reset.
		DatabaseHelper.initialized = false;
		
		initializeData2();
	}
}
