/*
 * Provides a static logging API whose overloads, grouped by level letter, accept a message plus
 * optional format arguments, a class, a condition or an exception, and whose bodies are all empty.
 * Callers such as HttpHandler and PGUtilCommon can log freely. Their arguments are still evaluated
 * before each call, even though nothing is formatted or printed.
 */
package com.rallavio.lib.util;

import android.content.Context;

// Logging is disabled: every method is a no-op.
public class PGUtilLog {

	/**
	 * Declared final, so output cannot be switched on at runtime.
	 */
	static final boolean m_bPrintLog = false;
	/**
	 * Package-visible and non-final, so other classes in this package can reassign the tags.
	 */
	static String COMMON_TAG = "TSTUDY";
	static String COMMON_DEBUG_TAG = "TSTUDY_DEBUG";

	@SuppressWarnings("rawtypes")
	public static void a(Class classObject, String strMessage) {
	}

	@SuppressWarnings("rawtypes")
	public static void a(Class classObject, String strMessage, Object... obj) {
	}

	public static void a(String strMessage) {
	}

	public static void a(String strMessage, Object... obj) {
	}

	public static void d(String strMessage, Object... obj) {
	}

	public static void d_v2(Object from, String strMessage, Object... obj) {
	}

	@SuppressWarnings("rawtypes")
	public static void e(Class classObject, String strMessage) {
	}

	@SuppressWarnings("rawtypes")
	public static void e(Class classObject, String strMessage, Object... obj) {
	}

	/**
	 * The exception is dropped here. Code that needs a trace prints it itself, as FileHelper does.
	 */
	public static void e(Exception e) {
	}

	public static void e(String strMessage, Exception e) {
	}

	public static void e(String strMessage, Object... obj) {
	}

	@SuppressWarnings("rawtypes")
	public static void i(Class classObject, String strMessage) {
	}

	@SuppressWarnings("rawtypes")
	public static void i(Class classObject, String strMessage, Object... obj) {
	}

	public static void i(String strMessage) {
	}

	public static void i(String strMessage, Object... obj) {
	}

	@SuppressWarnings("rawtypes")
	public static void logHeap(Class classObject) {
	}

	public static void showMemory(Context context) {
	}

	public static void v(String strMessage) {
	}

	@SuppressWarnings("rawtypes")
	public static void w(Class classObject, String strMessage) {
	}

	@SuppressWarnings("rawtypes")
	public static void w(Class classObject, String strMessage, Object... obj) {
	}

	@SuppressWarnings("rawtypes")
	public static void w2(Class classObject, boolean bCondition, String strMessage, Object... obj) {
	}
}
