package com.mc.framework.util;

import android.util.Log;

/**
 * Logging of the framework and the application, written to the android log.
 */
public class Logger {

	public static void error(String tag, String message) {
		Log.e(tag, message);
	}

	public static void error(String tag, String message, Throwable throwable) {
		Log.e(tag, message, throwable);
	}

	public static void warn(String tag, String message) {
		Log.w(tag, message);
	}

	public static void debug(String tag, String message, Throwable throwable) {
		Log.d(tag, message, throwable);
	}
}
