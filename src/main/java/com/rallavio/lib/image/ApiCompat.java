package com.rallavio.lib.image;

import android.os.Build;

/**
 * Platform level checks for the thumbnail loading code.
 */
public class ApiCompat {

	// Honeycomb (API 11) and later draw with a plain BitmapDrawable.
	public static boolean isNewApi() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}

	public static boolean hasJellyBean() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN;
	}

	// Devices from Honeycomb on are fast enough to keep loading while a list flings.
	public static boolean canLoadDuringFling() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}
