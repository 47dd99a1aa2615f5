/*
 * Wraps the API 26 (Oreo) notification constructors so callers can build a channel-bound
 * Notification.Builder and a NotificationChannel from one place; callers invoke init() first.
 */
package com.ge.s24.synchro;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.NotificationChannel;
import android.content.Context;
import android.os.Build;

public final class NotificationApiHelper {

    /**
     * Has an empty body, so calling it has no effect.
     */
    public static void init() {}

    @TargetApi(Build.VERSION_CODES.O)
    public static Notification.Builder createBuilder(Context context, String channelName) {
        return new Notification.Builder(context, channelName);
    }

    @TargetApi(Build.VERSION_CODES.O)
    public static NotificationChannel createChannel(String channelName, CharSequence name, int importance) {
        return new NotificationChannel(channelName, name, importance);
    }
}
