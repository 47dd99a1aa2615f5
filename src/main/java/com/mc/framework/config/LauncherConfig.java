/*
 * Sends broadcasts that add or remove a package/class pair, either in a launcher list or in a
 * launcher whitelist, and requests either list back. A query first registers a one-shot receiver
 * for the matching result action and only then broadcasts the get action, so the reply cannot
 * arrive before anyone is listening. That receiver parses the reply into a JSONArray, hands it to
 * the caller's ConfigResult and then unregisters itself.
 */
package com.mc.framework.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.mc.framework.McApplication;

import org.json.JSONArray;
import org.json.JSONException;

public class LauncherConfig {

	/**
	 * Callback for a get request. It receives the parsed list, which is empty when the reply
	 * carried no JSON or invalid JSON.
	 */
	public interface ConfigResult {
		void onReceiveConfigReult(JSONArray result);
	}

	public static final String ACTION_LAUNCHER_GET = "com.mc.launcher.config.LAUNCHER_GET";

	public static final String ACTION_LAUNCHER_ADD = "com.mc.launcher.config.LAUNCHER_ADD";

	public static final String ACTION_LAUNCHER_REMOVE = "com.mc.launcher.config.LAUNCHER_REMOVE";

	public static final String ACTION_LAUNCHER_RESULT = "com.mc.launcher.config.LAUNCHER_RESULT";

	public static final String ACTION_WHITELIST_GET = "com.mc.launcher.config.WHITELIST_GET";

	public static final String ACTION_WHITELIST_ADD = "com.mc.launcher.config.WHITELIST_ADD";

	public static final String ACTION_WHITELIST_REMOVE = "com.mc.launcher.config.WHITELIST_REMOVE";

	public static final String ACTION_WHITELIST_RESULT = "com.mc.launcher.config.WHITELIST_RESULT";

	private static class ConfigResultBroadcastReceiver extends BroadcastReceiver {

		private final ConfigResult resultHandler;

		/**
		 * Because the receiver registers itself in the constructor, creating the object is enough
		 * to start listening, and callers keep no reference to it.
		 */
		public ConfigResultBroadcastReceiver(String actionResult, ConfigResult c) {
			resultHandler = c;
			McApplication.getAppContext().registerReceiver(this, new IntentFilter(actionResult));
		}

		@Override
		public void onReceive(Context context, Intent intent) {
			String jsonString = intent.getStringExtra("result");
			// A missing result extra is treated as an empty list, and the catch below does the
			// same for unparsable text, so the handler never receives null.
			jsonString = jsonString == null ? "[]" : jsonString;
			try {
				resultHandler.onReceiveConfigReult(new JSONArray(jsonString));
			} catch (JSONException e) {
				resultHandler.onReceiveConfigReult(new JSONArray());
			}
			// Unregistering after the first reply limits each receiver to a single answer, so
			// every get call relies on its own fresh receiver.
			context.unregisterReceiver(this);
		}
	}

	public static void addToWhiteList(String package_name, String class_name) {
		sendConfigBroadcast(ACTION_WHITELIST_ADD, package_name, class_name);
	}

	public static void removeFromWhiteList(String package_name, String class_name) {
		sendConfigBroadcast(ACTION_WHITELIST_REMOVE, package_name, class_name);
	}

	public static void getWhiteList(ConfigResult c) {
		// The receiver is created before the broadcast goes out so the reply is not missed.
		new ConfigResultBroadcastReceiver(ACTION_WHITELIST_RESULT, c);
		Intent bi = new Intent(ACTION_WHITELIST_GET);
		McApplication.getAppContext().sendBroadcast(bi);
	}

	public static void addToLauncher(String package_name, String class_name) {
		sendConfigBroadcast(ACTION_LAUNCHER_ADD, package_name, class_name);
	}

	public static void removeFromLauncher(String package_name, String class_name) {
		sendConfigBroadcast(ACTION_LAUNCHER_REMOVE, package_name, class_name);
	}

	public static void getLauncher(ConfigResult c) {
		new ConfigResultBroadcastReceiver(ACTION_LAUNCHER_RESULT, c);
		Intent bi = new Intent(ACTION_LAUNCHER_GET);
		McApplication.getAppContext().sendBroadcast(bi);
	}

	/**
	 * All four add and remove calls use the same package and class extras and differ only in their
	 * action.
	 */
	private static void sendConfigBroadcast(String action, String packageName, String className) {
		Intent bi = new Intent(action);
		bi.putExtra("package", packageName);
		bi.putExtra("class", className);
		McApplication.getAppContext().sendBroadcast(bi);
	}

}
