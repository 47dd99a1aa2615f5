package com.mc.framework.util;

import android.content.pm.PackageInfo;
import android.os.Environment;

import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.io.File;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Information about the installed application and the device's storage, as texts by key.
 */
public class SystemInfo {

	/**
	 * @return version name and code of the application and the size of its database in bytes
	 */
	public static Map<String, String> getApplicationInformation() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		PackageInfo packageInfo = McApplication.getPackageInfo();
		info.put("android.app.versionName", packageInfo.versionName);
		info.put("android.app.versionCode", String.valueOf(packageInfo.versionCode));
		info.put("android.app.dbSize", String.valueOf(McApplication.getAppContext().getDatabasePath(Database.DATABASE_NAME).length()));
		return info;
	}

	/**
	 * @return the used space in percent of the system, the external and the data storage
	 */
	public static Map<String, String> getFsInformation() {
		Map<String, String> info = new LinkedHashMap<String, String>();
		info.put("android.fs.root.percent", usedPercent(Environment.getRootDirectory()));
		info.put("android.fs.external.percent", usedPercent(Environment.getExternalStorageDirectory()));
		info.put("android.fs.data.percent", usedPercent(Environment.getDataDirectory()));
		return info;
	}

	private static String usedPercent(File directory) {
		long total = directory.getTotalSpace();
		if (total == 0) {
			return "0";
		}
		return String.valueOf((total - directory.getUsableSpace()) * 100 / total);
	}
}
