/*
 * A job that checks the local database for an unread, non-deleted message addressed to a
 * non-deleted recipient row. If one exists, it posts a high-importance notification that opens
 * MessageActivity. The job marks itself finished in every case, without rescheduling.
 */
package com.ge.s24.synchro.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.job.JobParameters;
import android.app.job.JobService;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.Log;

import androidx.core.app.TaskStackBuilder;

import com.ge.s24.Application;
import com.ge.s24.MessageActivity;
import com.ge.s24.R;
import com.ge.s24.synchro.NotificationApiHelper;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

public class NotificationJobService extends JobService {

    /**
     * Used both as the builder's channel and as the id of the channel created on Oreo and later.
     */
    private static final String channelId = "s24NotifyChannel";


    @Override
    public boolean onStartJob(JobParameters jobParameters) {

        try {
            // Only the first id is read, so a single unread message is enough to trigger the
            // notification.
            String sql = "SELECT m.id FROM message m" +
                    " JOIN message_user mu" +
                    "   ON m.id = mu.message_id" +
                    "  AND mu.deleted = 0" +
                    " WHERE m.deleted = 0" +
                    "   AND mu.read_stamp IS NULL";

            String msgId = Database.rawQueryFirstValue(sql);
            if(msgId != null){
                displayMessageNotification();
            }
        } catch (Exception ex) {
            // The exception is logged and the method returns false, but the finally block still
            // runs first.
            Log.e("NOTIFICATION SERVICE", ex.getMessage(), ex);
            return false;
        } finally {
            // Runs after both the success and the failure path, reporting the job done with no
            // reschedule.
            super.jobFinished(jobParameters, false);
        }

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters) {
        // Returning true asks the scheduler to retry the job if it is stopped early.
        return true;
    }

    /**
     * Extra value that tells MessageActivity it was opened from this notification.
     */
    public static final String MESSAGE_NOTIFICATION = "MESSAGE_NOTIFICATION";
    /**
     * A fixed id, so a later notification replaces the previous one instead of adding another.
     */
    public static final int NOTIFICATION_MESSAGE_ID = 111;
    private static void displayMessageNotification(){

        Notification.Builder builder = getDefaultNotificationBuilder(McApplication.getAppContext().getString(R.string.neue_nachricht), McApplication.getAppContext().getString(R.string.new_message_info));

        Intent resultIntent = new Intent(McApplication.getAppContext(), MessageActivity.class);
        // The marker is stored under the "started_from" key.
        resultIntent.putExtra("started_from", MESSAGE_NOTIFICATION);
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(McApplication.getAppContext());
        // Adds MessageActivity's parent activities, so Back from the opened message goes to them
        // rather than leaving the app.
        stackBuilder.addParentStack(MessageActivity.class);

        stackBuilder.addNextIntent(resultIntent);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and refreshes its
        // extras each time.
        PendingIntent resultPendingIntent =
                stackBuilder.getPendingIntent(
                        0,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );
        builder.setContentIntent(resultPendingIntent);
        final NotificationManager mNotificationManager = (NotificationManager) McApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
        // On Oreo and later the channel named by channelId must exist before posting, so it is
        // created before notify().
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
            NotificationChannel channel = NotificationApiHelper.createChannel(
                    // The id of the channel.
                    channelId,
                    // The user-visible name of the channel.
                    "sales360 neo - Info",
                    // The importance of the channel.
                    NotificationManager.IMPORTANCE_HIGH);

            mNotificationManager.createNotificationChannel(channel);
        }

        mNotificationManager.notify(NOTIFICATION_MESSAGE_ID, builder.build());
    }

    /**
     * The notification title is the app's non-localized label. The title argument becomes the
     * content text, and msg, when not null, becomes the ticker.
     */
    private static Notification.Builder getDefaultNotificationBuilder(String title, String msg) {

        NotificationApiHelper.init();
        Notification.Builder builder = NotificationApiHelper.createBuilder(McApplication.getAppContext().getApplicationContext(), channelId);

        builder.setContentTitle(Application.getAppContext().getApplicationInfo().nonLocalizedLabel);
        builder.setContentText(title);

        if(msg != null)
            builder.setTicker(msg);

        // Only releases after Oreo use the notification drawable; Oreo and older use the launcher
        // icon.
        if(Build.VERSION.SDK_INT > Build.VERSION_CODES.O){
            builder.setSmallIcon(R.drawable.notification);
        }else {
            builder.setSmallIcon(R.drawable.ic_launcher_neo);
        }

        // Sound, vibration and lights use the system defaults, and the notification disappears
        // once tapped.
        builder.setDefaults(Notification.DEFAULT_SOUND
                | Notification.DEFAULT_VIBRATE
                | Notification.DEFAULT_LIGHTS);
        builder.setAutoCancel(true);

        return builder;
    }

}
