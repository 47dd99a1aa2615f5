/*
 * Tracks user inactivity with a timestamp in the application preferences. setLastActive stores the
 * current time, and check compares it with a five-hour window; once that has passed, check
 * relaunches the app's launch activity with a logout extra.
 */
package com.ge.s24.util;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.mc.framework.McApplication;

public class AutoLogout
{
    public static final long TIMEOUT         = 1000 * 60 * 60 * 5; // 5 hours

    public static void setLastActive()
    {
        SharedPreferences lastLogoutPrefs = McApplication.getApplicationPreferences();
        lastLogoutPrefs.edit().putLong("AutoLogoutTimeout", System.currentTimeMillis()).commit();
    }

    public static boolean check(Context context)
    {
        long time = System.currentTimeMillis();
        // If setLastActive was never called this is 0, so check reports a timeout and logs out on
        // the first call.
        long lastActive = getLastActive();

        // logout
        if (lastActive + TIMEOUT < time)
        {
            Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            intent.putExtra("logout", true);
            context.startActivity(intent);

            return true;
        }

        return false;
    }

    public static long getLastActive()
    {
        SharedPreferences lastLogoutPrefs = McApplication.getApplicationPreferences();
        return lastLogoutPrefs.getLong("AutoLogoutTimeout", 0);
    }
}
