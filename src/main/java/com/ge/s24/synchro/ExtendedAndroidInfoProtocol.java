/*
 * Turns launcher settings from the server into LauncherConfig calls. Each value is JSON text with
 * a required package and an optional activity, and the key's prefix picks one of four operations.
 * Keys with any other prefix are ignored. For example, key com.mc.launcher.config.WHITELIST_ADD_1
 * with value {"package":"a.b"} calls addToWhiteList("a.b", null).
 */
package com.ge.s24.synchro;

import com.mc.framework.config.LauncherConfig;
import com.mc.framework.synchro.protocol.AndroidInfoProtocol;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple Android protocol to fetch Android information from server.
 *
 */
public class ExtendedAndroidInfoProtocol extends AndroidInfoProtocol
{
    private static String CONFIG_JSON_PACKAGE = "package";
    private static String CONFIG_JSON_ACTIVITY = "activity";

    @Override
    protected void writeLauncherValues(String key, Object value)
    {
        try
        {
            JSONObject json = new JSONObject(value.toString());
            // A missing package throws a JSONException, which the outer catch turns into an
            // IllegalArgumentException.
            String packageName = json.getString(CONFIG_JSON_PACKAGE);
            String activityName = null;
            try
            {
                activityName = json.getString(CONFIG_JSON_ACTIVITY);
                // A missing, empty or blank activity is passed on as null.
                if (activityName != null && activityName.trim().isEmpty())
                    activityName = null;
            }
            catch (JSONException e)
            {
                // do nothing, activityName defaults to null
            }

            // None of the four prefixes is a prefix of another, so the order of the checks does
            // not change which branch runs.
            if (key.startsWith("com.mc.launcher.config.LAUNCHER_ADD"))
            {
                LauncherConfig.addToLauncher(packageName, activityName);
            }

            else if (key.startsWith("com.mc.launcher.config.LAUNCHER_REMOVE"))
            {
                LauncherConfig.removeFromLauncher(packageName, activityName);
            }

            else if(key.startsWith("com.mc.launcher.config.WHITELIST_ADD"))
            {
                LauncherConfig.addToWhiteList(packageName, activityName);
            }

            else if(key.startsWith("com.mc.launcher.config.WHITELIST_REMOVE"))
            {
                LauncherConfig.removeFromWhiteList(packageName, activityName);
            }
        }
        catch (JSONException e)
        {
            throw new IllegalArgumentException("Value for the add/remove launcher app is not a valid json", e);
        }
    }
}
