/*
 * Builds a JSON site entry holding a name, a link and a whitelist. It then either broadcasts the
 * entry to add or remove a browser link, or starts the browser activity with it. Each public call
 * goes through getJson and then sendConfigBroadcast or openBrowser, and all of them use the
 * application context from McApplication.
 */
package com.mc.framework.config;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.mc.framework.I18N;
import com.mc.framework.McApplication;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class BrowserConfig {

	public static final String ACTION_BROWSER_GET = "com.mc.browser.settings.WHITELIST_GET";

	public static final String ACTION_BROWSER_ADD = "com.mc.browser.settings.WHITELIST_ADD";

	public static final String ACTION_BROWSER_REMOVE = "com.mc.browser.settings.WHITELIST_REMOVE";

	public static final String ACTION_BROWSER_RESULT = "com.mc.browser.settings.WHITELIST_RESULT";

	private static final String CONFIG_JSON_NAME = "name";

	private static final String CONFIG_JSON_LINK = "link";

	private static final String CONFIG_JSON_WHITE_LIST = "whiteList";

	public static final String INTENT_ADDRESS_RESULT = "BROWSER_ADDRESS_RESULT";

	/**
	 * 
	 * Intent extra for the Browser launch intent "com.mc.browser.BROWSER"
	 * containing a config in JSON format
	 * 
	 * <pre>
	 * 
	 * &#123;
	 * 	"name":"&lt;siteName&gt;",
	 * 	"link":"&lt;siteLink&gt;",
	 * 	"whiteList":[
	 * 		"&lt;url-to-be-white-listed&gt;",
	 * 		...
	 * 	]
	 * &#125;
	 * 
	 * </pre>
	 */
	public static final String INTENT_ADDRESS_KEY = "BROWSER_ADDRESS_ENTRY";

	/**
	 * The varargs become the whiteList JSON array. For example, ("Docs", "home", "x", "y") yields
	 * name "Docs", link "home" and whiteList ["x","y"], and passing no whitelist values yields an
	 * empty array.
	 */
	public static void addBrowserLink(String name, String link, String... whiteList) {
		addBrowserLink(getJson(name, link, whiteList));
	}

	public static void addBrowserLink(JSONObject json) {
		sendConfigBroadcast(ACTION_BROWSER_ADD, json);
	}

	/**
	 * Only the link identifies the entry to remove, so the name is sent as an empty string and the
	 * whitelist as an empty array.
	 */
	public static void removeBrowserLink(String link) {
		sendConfigBroadcast(ACTION_BROWSER_REMOVE, getJson("", link));
	}

	public static void removeBrowserLink(JSONObject json) {
		sendConfigBroadcast(ACTION_BROWSER_REMOVE, json);
	}

	public static void openBrowser(String link, String... whiteList) {
		try {
			Intent bi = new Intent("com.mc.browser.BROWSER");
			// The entry travels as a JSON string under the same extra key that the add and remove
			// broadcasts use.
			bi.putExtra(INTENT_ADDRESS_KEY, getJson("", link, whiteList).toString());
			// NEW_TASK is needed because the activity is started from the application context
			// rather than from an activity, and MULTIPLE_TASK lets each call open its own task.
			bi.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
			McApplication.getAppContext().startActivity(bi);
		} catch (ActivityNotFoundException e) {
			// When no activity handles the browser action, the user sees a long toast instead of
			// the exception escaping the call.
			Toast.makeText(McApplication.getAppContext(), I18N.get(I18N.I18nKey.browser_not_available), Toast.LENGTH_LONG).show();
		}
	}

	private static void sendConfigBroadcast(String action, JSONObject json) {
		Intent bi = new Intent(action);
		bi.putExtra(INTENT_ADDRESS_KEY, json.toString());
		McApplication.getAppContext().sendBroadcast(bi);
	}

	/**
	 * Builds the shared entry format used by every broadcast and launch in this class. On a
	 * JSONException the error is logged and null is returned instead of an object.
	 */
	private static JSONObject getJson(String name, String link, String... whiteList) {
		JSONObject json = new JSONObject();
		try {
			json.put(CONFIG_JSON_NAME, name);
			json.put(CONFIG_JSON_LINK, link);
			JSONArray whiteListArray = new JSONArray();
			for (String white : whiteList) {
				whiteListArray.put(white);
			}
			json.put(CONFIG_JSON_WHITE_LIST, whiteListArray);
			return json;
		} catch (JSONException e) {
			Log.e("JSON ERROR", e.toString());
			return null;
		}
	}

}
