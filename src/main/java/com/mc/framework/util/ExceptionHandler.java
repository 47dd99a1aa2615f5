package com.mc.framework.util;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.mc.framework.McApplication;
import com.mc.framework.file.Directory;

import java.io.File;
import java.io.FileWriter;
import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Writes every uncaught exception into an error file in the log directory, from where the
 * synchronisation can fetch it, and then hands the exception on to the previous handler.
 */
public class ExceptionHandler implements Thread.UncaughtExceptionHandler {

	private final Thread.UncaughtExceptionHandler previousHandler;

	public ExceptionHandler(Thread.UncaughtExceptionHandler previousHandler) {
		this.previousHandler = previousHandler;
	}

	@Override
	public void uncaughtException(Thread thread, Throwable throwable) {
		writeErrorFile(throwable);
		if (previousHandler != null) {
			previousHandler.uncaughtException(thread, throwable);
		}
	}

	/**
	 * Writes the stack trace with time, application version and battery state into a new file
	 * "error_&lt;timestamp&gt;.txt" in the log directory. Never throws, as it is called from catch blocks.
	 */
	public static void writeErrorFile(Throwable throwable) {
		Log.e("ExceptionHandler", "Error written to the log directory", throwable);
		try {
			Date now = new Date();
			File file = new File(Directory.getLog(), "error_"
					+ new SimpleDateFormat("yyyyMMdd_HHmmss_SSS", Locale.US).format(now) + ".txt");
			PrintWriter writer = new PrintWriter(new FileWriter(file));
			try {
				writer.println("Time: " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(now));
				PackageInfo packageInfo = McApplication.getPackageInfo();
				writer.println("Application: " + packageInfo.packageName + " " + packageInfo.versionName
						+ " (" + packageInfo.versionCode + ")");
				writer.println("Battery: " + BatteryState.describe());
				writer.println();
				throwable.printStackTrace(writer);
			} finally {
				writer.close();
			}
		} catch (Throwable e) {
			Log.e("ExceptionHandler", "Error file could not be written", e);
		}
	}
}
