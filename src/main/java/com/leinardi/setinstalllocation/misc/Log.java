/*
 * Wrappers over android.util.Log that write each message under one fixed tag, prefixed with the
 * caller's tag and a colon; verbose calls write nothing.
 */
package com.leinardi.setinstalllocation.misc;

public class Log {

	private static final String LOGTAG = "kitchentimer";

	/**
	 * Verbose messages are discarded.
	 */
	public static void v(String TAG, String logMe) {
	}

	public static void d(String TAG, String logMe) {
		android.util.Log.d(LOGTAG, TAG + ": " + logMe);
	}

	public static void e(String TAG, String logMe) {
		android.util.Log.e(LOGTAG, TAG + ": " + logMe);
	}

	public static void e(String TAG, String logMe, Throwable ex) {
		android.util.Log.e(LOGTAG, TAG + ": " + logMe, ex);
	}

	public static void i(String TAG, String logMe) {
		android.util.Log.i(LOGTAG, TAG + ": " + logMe);
	}

}
