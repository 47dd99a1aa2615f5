/*
 * Creates and caches a "data" directory under the app's internal files directory, with a "logs"
 * subdirectory, on first use of getRoot or getLog.
 */
package com.mc.framework.file;

import com.mc.framework.McApplication;

import java.io.File;

public class Directory {
	private static File filesDirectory;

	public static boolean initRootDirectory() {
		McApplication.getAppContext().getPackageName();
		File dataDir = new File(McApplication.getAppContext().getFilesDir(), "/data/");
		if (!dataDir.exists() && !dataDir.mkdirs()) {
			return false;
		}
		// Assigned before getLog runs, so getLog sees a non-null root and does not call
		// initRootDirectory again.
		filesDirectory = dataDir;
		File logDir = getLog();
		return logDir.exists() || logDir.mkdirs();
	}

	public static File getRoot() {
		if (filesDirectory == null) {
			initRootDirectory();
		}
		return filesDirectory;
	}

	public static File getLog() {
		if (filesDirectory == null) {
			initRootDirectory();
		}
		return new File(filesDirectory, "logs");
	}
}
