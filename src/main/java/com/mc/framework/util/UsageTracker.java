package com.mc.framework.util;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;

import com.mc.framework.McApplication;
import com.mc.framework.file.Directory;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Records which screens are used: while tracking, each shown activity is appended with the time
 * to the file "usage.log" in the log directory.
 */
public class UsageTracker {

	private static final Application.ActivityLifecycleCallbacks TRACKER = new Application.ActivityLifecycleCallbacks() {
		@Override
		public void onActivityResumed(Activity activity) {
			track(activity);
		}

		@Override
		public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
		}

		@Override
		public void onActivityStarted(Activity activity) {
		}

		@Override
		public void onActivityPaused(Activity activity) {
		}

		@Override
		public void onActivityStopped(Activity activity) {
		}

		@Override
		public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
		}

		@Override
		public void onActivityDestroyed(Activity activity) {
		}
	};

	private static boolean tracking;

	public static synchronized void startTracking() {
		if (!tracking) {
			((Application) McApplication.getAppContext()).registerActivityLifecycleCallbacks(TRACKER);
			tracking = true;
		}
	}

	public static synchronized void stopTracking() {
		if (tracking) {
			((Application) McApplication.getAppContext()).unregisterActivityLifecycleCallbacks(TRACKER);
			tracking = false;
		}
	}

	private static void track(Activity activity) {
		String line = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date()) + "\t"
				+ activity.getClass().getName() + "\n";
		FileWriter writer = null;
		try {
			writer = new FileWriter(new File(Directory.getLog(), "usage.log"), true);
			writer.write(line);
		} catch (IOException e) {
			Logger.error("UsageTracker", "Usage could not be written", e);
		} finally {
			IOUtil.closeSilent(writer);
		}
	}
}
