package com.mc.framework.util;

import android.content.pm.ApplicationInfo;
import android.os.StrictMode;
import android.util.Log;

import com.mc.framework.McApplication;

/**
 * Tells a development build (debuggable) from a productive one. A development build logs every
 * disk or network access on the main thread and every leaked resource (StrictMode).
 */
public class CodeEnvironment {

	public static void initializeDevelopmentOrProductive() {
		boolean development = (McApplication.getAppContext().getApplicationInfo().flags
				& ApplicationInfo.FLAG_DEBUGGABLE) != 0;
		Log.i("CodeEnvironment", development ? "development" : "productive");
		if (development) {
			StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder().detectAll().penaltyLog().build());
			StrictMode.setVmPolicy(new StrictMode.VmPolicy.Builder().detectAll().penaltyLog().build());
		}
	}
}
