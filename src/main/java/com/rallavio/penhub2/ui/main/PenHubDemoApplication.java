/*
 * Application subclass whose onCreate calls PGUtilLog.a with its own class and "onCreate" before
 * running the standard Application setup.
 */
package com.rallavio.penhub2.ui.main;

import android.app.Application;

import com.rallavio.lib.util.PGUtilLog;

public class PenHubDemoApplication extends Application {

	@Override
	public void onCreate() {
		
		PGUtilLog.a(this.getClass(), "onCreate");

		super.onCreate();
	}

}
