/*
 * Forwards each message to android.util.Log at the level its method maps to, passing the tag and
 * text through unchanged. Every alias calls one of the five level methods rather than Log itself,
 * so changing what a level method does also changes every alias that maps to it.
 */
package com.rallavio.lib.log;

import android.util.Log;

/**
 * The app's logger over android.util.Log. The callers use several names for each level;
 * a, b and c are debug-level.
 */
public class AppLog {

	public static void verbose(String tag, String msg) {
		Log.v(tag, msg);
	}

	public static void debug(String tag, String msg) {
		Log.d(tag, msg);
	}

	public static void info(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void v(String tag, String msg) {
		verbose(tag, msg);
	}

	public static void d(String tag, String msg) {
		debug(tag, msg);
	}

	public static void i(String tag, String msg) {
		info(tag, msg);
	}

	public static void e(String tag, String msg) {
		error(tag, msg);
	}

	public static void a(String tag, String msg) {
		debug(tag, msg);
	}

	public static void b(String tag, String msg) {
		debug(tag, msg);
	}

	public static void c(String tag, String msg) {
		debug(tag, msg);
	}

	/**
	 * log, print and logDebug also go to debug; logInfo and i are the only aliases that reach
	 * info.
	 */
	public static void log(String tag, String msg) {
		debug(tag, msg);
	}

	public static void print(String tag, String msg) {
		debug(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		debug(tag, msg);
	}

	public static void logInfo(String tag, String msg) {
		info(tag, msg);
	}
}
