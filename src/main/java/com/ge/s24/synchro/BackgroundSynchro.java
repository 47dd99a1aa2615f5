/*
 * Keeps a background synchro's progress in one status-bar notification. startBackgroundSynchro
 * checks its guards, copies the configured start request with background parameters, and starts it
 * through the singleton. Both the singleton and a CompleteServicedaySynchroFinishedListener
 * receive the events. onSynchroEvent rewrites the notification's RemoteViews for each status or
 * message event and posts it under one fixed id. check() starts a run only when the last
 * successful synchro is more than an hour old and a login is set.
 */
package com.ge.s24.synchro;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.widget.RemoteViews;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.mc.framework.McApplication;
import com.mc.framework.synchro.AndroidSynchroHandler;
import com.mc.framework.synchro.OnSynchroEventListener;
import com.mc.framework.synchro.protocol.AndroidChooseProtocol;
import com.mc.framework.util.PermissionRequester;

import java.util.HashMap;
import java.util.Map;

import moco.p2s.client.events.MessageEvent;
import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.SynchroStartEvent;
import moco.p2s.client.events.SynchroStatusEvent;
import moco.p2s.client.protocol.TodoRequest;

public final class BackgroundSynchro implements OnSynchroEventListener
{
    /**
     * Compared with the time of the last successful synchro in check(); 60 * 60 * 1000 = 3,600,000
     * ms.
     */
    private final static long BACKGROUND_SYNCHRO_TIMEOUT = 60 * 60 * 1000; // 60 minutes

    /**
     * Every post and cancel uses this one id, so each update replaces the previous notification
     * instead of adding another.
     */
    private final static int NOTIFICATION_ID = 23452;

    protected static BackgroundSynchro instance;

    protected Notification notification;

    protected int notificationLayout;

    protected NotificationManager notificationManager;

    protected AndroidSynchroHandlerS24 synchroHandler;

    /**
     * Each guard returns silently, so a caller gets no sign of whether a synchro was started.
     */
    public static void startBackgroundSynchro()
    {
        // The running check and the start happen while holding the lock on the current framework
        // handler, so other code synchronizing on that object does not run between them.
        synchronized(AndroidSynchroHandler.getInstance())
        {
            if(AndroidSynchroHandler.getInstance().isRunning())
                // there is already a synchro running
                return;

            if(!Application.isDeviceOnline())
                // there is no connection to the server
                return;

            if(!PermissionRequester.hasPermission(Application.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return;

            // The layout argument has an effect only if this is the first call to getInstance.
            BackgroundSynchro synchro = BackgroundSynchro.getInstance(R.layout.synchro_notification);


            TodoRequest startRequest = Application.getSynchroConfiguration().getStartRequest();

            Map<String, String> params = new HashMap<String, String>();
            params.put("background", "true");
            // Only the ROLE_MB role adds the servicedays key, and the listener's serviceday
            // handling runs only if that key is present.
            if ("ROLE_MB".equals(Application.getUserRole())) {
                params.put("servicedays", "transmit");
            }
            // Read before the run starts and handed to the listener, which stores this value as
            // the last serviceday synchro after a clean finish.
            long startModStamp = Application.getModStamp(); // vor der Synchro

            // Keeps the protocol id and action of the configured start request but replaces its
            // parameters with the background map.
            TodoRequest backgroundTodoRequest = new TodoRequest(startRequest.getProtocolId(), startRequest.getAction(), params);
            synchro.start(backgroundTodoRequest, new CompleteServicedaySynchroFinishedListener(synchro.getSynchroHandler(), startModStamp, params));
        }
    }

    public static void check()
    {
        // Example: if the last success was at T, nothing starts at T + 59 minutes, and a call
        // after T + 60 minutes starts a run. A stored time of 0 passes the time test at any
        // current time.
        if(AndroidSynchroHandler.getLastSuccessfulSynchro() + BACKGROUND_SYNCHRO_TIMEOUT < System.currentTimeMillis() && Application.isLoginSet()) // do not start too early
            startBackgroundSynchro();
    }

    /**
     * Returns the instance of the SynchroHandler-Reference that is to be used throughout the
     * lifecycle of the application. The method layoutId fills the containing
     * {@link Notification#contentView contentView} with the specified layout.
     *
     * @param notificationLayout a valid constructor argument
     *
     * @return The instance of the SynchroHandler which is to be used with {@link #start(TodoRequest,
     *         OnSynchroEventListener)}
     */
    @SuppressWarnings({"WeakerAccess", "SynchronizeOnNonFinalField"})
    public static synchronized BackgroundSynchro getInstance(int notificationLayout)
    {
        // Later calls return the existing object and ignore their notificationLayout argument.
        if(instance == null)
            instance = new BackgroundSynchro(notificationLayout);
        return instance;
    }

    @SuppressLint("NewApi")
    @SuppressWarnings("deprecation")
    private BackgroundSynchro(int notificationLayout)
    {
        // The builder with a channel is used only on API level 26 and above for apps targeting above
        // 22; otherwise a bare Notification is used.
        if(McApplication.getAppContext().getApplicationInfo().targetSdkVersion > Build.VERSION_CODES.LOLLIPOP_MR1 && Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            notification = getDefaultNotificationBuilder();
        } else {
            notification = new Notification();
        }

        this.notificationLayout = notificationLayout;

        // Setting the handler here also makes it the framework's shared handler, which the guards
        // in startBackgroundSynchro then query.
        synchroHandler = AndroidSynchroHandlerS24.getInstance();

        notificationManager = (NotificationManager) McApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);

        // Gives the notification a view even before any event arrives. SynchroStartEvent replaces
        // it with a fresh one.
        notification.contentView = new RemoteViews(McApplication.getPackageInfo().packageName, this.notificationLayout);
    }

    @SuppressWarnings("NullableProblems")
    public void start(TodoRequest todoRequest, OnSynchroEventListener listener)
    {
        // A call made while a synchro is running is ignored, and its listener never receives
        // events.
        if(!synchroHandler.isRunning())
            synchroHandler.start(todoRequest, this, listener);
    }

    public void onSynchroEvent(SynchroEvent event)
    {
        // The choice is answered with a refusal text, and the method returns before posting, so
        // the notification is not touched.
        if(event instanceof AndroidChooseProtocol.ChooseProtocolSynchroEvent)
        {
            ((AndroidChooseProtocol.ChooseProtocolSynchroEvent) event).getCallback().setAnswer("Choose Protocol not supported from NotificationSynchro");
            return;
        }
        else if(event instanceof SynchroStatusEvent)
        {
            if(event instanceof SynchroStartEvent)
            {
                // A new RemoteViews drops the text, icon and progress left over from a previous
                // run.
                notification.contentView = new RemoteViews(McApplication.getPackageInfo().packageName, notificationLayout);
                notification.tickerText = null;
                notification.contentView.setTextViewText(android.R.id.text1, "");
                notification.contentView.setTextColor(android.R.id.title, Color.BLACK);
                notification.contentView.setTextColor(android.R.id.text1, Color.BLACK);

                // While running, the notification cannot be swiped away.
                notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_ONLY_ALERT_ONCE | Notification.FLAG_NO_CLEAR;

                notification.icon = android.R.drawable.ic_popup_sync;
                notification.contentView.setImageViewResource(android.R.id.icon, notification.icon);
            }
            else if(event instanceof SynchroEndEvent)
            {
                // A clean end removes the notification and returns before the post below, so
                // nothing is shown afterwards.
                if(!synchroHandler.isError())
                {
                    // weg damit!!!
                    notificationManager.cancel(NOTIFICATION_ID);
                    return;
                }

                // After an error, only FLAG_AUTO_CANCEL is set, so the alert stays visible until
                // the user taps it.
                notification.flags = Notification.FLAG_AUTO_CANCEL;

                notification.icon = android.R.drawable.ic_dialog_alert;
                notification.contentView.setImageViewResource(android.R.id.icon, notification.icon);
            }

            SynchroStatusEvent statusEvent = (SynchroStatusEvent) event;

            // A negative value means unknown progress and gives an indeterminate bar. For example,
            // 40 shows 40 of 100, and -1 shows a spinning bar.
            if(statusEvent.getMajorProcess() < 0)
                notification.contentView.setProgressBar(android.R.id.progress, 100, 0, true);
            else
                notification.contentView.setProgressBar(android.R.id.progress, 100, statusEvent.getMajorProcess(), false);

            if(statusEvent.getMinorProcess() < 0)
                notification.contentView.setProgressBar(android.R.id.secondaryProgress, 100, 0, true);
            else
                notification.contentView.setProgressBar(android.R.id.secondaryProgress, 100, statusEvent.getMinorProcess(), false);
        }

        // This check is separate from the status branch, so a message updates the ticker and text
        // line whatever branch ran above.
        if(event instanceof MessageEvent)
        {
            notification.tickerText = ((MessageEvent) event).getMessage();
            notification.contentView.setTextViewText(android.R.id.text1, notification.tickerText);
        }

        // Reached by every event except the choice request and a clean end.
        notificationManager.notify(NOTIFICATION_ID, notification);
    }

    @SuppressWarnings("deprecation")
    private static Notification getDefaultNotificationBuilder() {
        try {
            // The channel must exist on newer devices, or the notification will not be shown.
            ((NotificationManager) McApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel("s24SyncChannel", "sales360 neo - Synchro", NotificationManager.IMPORTANCE_DEFAULT));
            // The channel id must match the one created just above.
            Notification.Builder mainNotification = new Notification.Builder(McApplication.getAppContext().getApplicationContext(), "s24SyncChannel");

            mainNotification.setContentTitle(Application.getAppContext().getApplicationInfo().nonLocalizedLabel);

            // The check is strictly greater than 26, so devices on API 26 get the launcher icon.
            if (Build.VERSION.SDK_INT > 26) {
                mainNotification.setSmallIcon(R.drawable.notification);
            } else {
                mainNotification.setSmallIcon(R.drawable.ic_launcher_neo);
            }

            mainNotification.setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS);
            mainNotification.setAutoCancel(true);

            return mainNotification.build();
        } catch (Exception e) {
            e.printStackTrace();
            return new Notification();

        } catch (Throwable throwable) {
            return new Notification();
        }
    }

    public AndroidSynchroHandlerS24 getSynchroHandler() {
        return synchroHandler;
    }
}
