package com.qihoo.gamehome.util;

import android.util.Log;

public class Logger {

	public static void log(String tag, String msg) {
		Log.i(tag, msg);
	}

	public static void logDebug(String tag, String msg) {
		Log.d(tag, msg);
	}

	/**
	 * The exception is passed as the throwable too, so its stack trace reaches the log, not just
	 * its message.
	 */
	public static void logError(String tag, Exception e) {
		Log.e(tag, e.toString(), e);
	}

	public static void warn(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void error(String tag, String msg) {
		Log.e(tag, msg);
	}
}
