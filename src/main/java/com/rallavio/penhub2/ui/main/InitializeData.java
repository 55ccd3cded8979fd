/*
 * Prepares app storage at startup: init keeps the context in a static field and makes sure an
 * empty .nomedia file exists in PathConstants.appDataDir, which tells the Android media scanner to
 * skip that directory.
 */
package com.rallavio.penhub2.ui.main;

import android.content.Context;

import com.rallavio.lib.log.AppLog;
import com.rallavio.penhub2.data.PathConstants;

import java.io.File;
import java.io.IOException;

public class InitializeData {

	private static Context appContext;

	private static void createNoMediaFile() {
		AppLog.d("InitializeData", "-init- ..... init()");
		File noMedia = new File(PathConstants.appDataDir + "/.nomedia");
		if (!noMedia.exists()) {
			try {
				// An IOException here, such as one raised when the directory does not exist, is
				// dropped silently.
				noMedia.createNewFile();
			} catch (IOException e) {
			}
		}
	}

	public static void init(Context context) {
		AppLog.d("InitializeData", "-init- ..... Do()");

		appContext = context;

		AppLog.d("InitializeData", "-init- ..... copy the resource file to sdcard");

		try {
			createNoMediaFile();
		} catch (Exception e) {
			AppLog.e("InitializeData", e.getMessage());
		}
	}

}
