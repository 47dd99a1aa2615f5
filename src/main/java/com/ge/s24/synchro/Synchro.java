package com.ge.s24.synchro;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.widget.RemoteViews;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.synchro.service.SynchroJobService;
import com.mc.framework.McApplication;
import com.mc.framework.synchro.OnSynchroEventListener;
import com.mc.framework.synchro.SynchroView;

import java.util.HashMap;
import java.util.Map;

import moco.p2s.client.events.MessageEvent;
import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.SynchroStartEvent;
import moco.p2s.client.events.SynchroStatusEvent;
import moco.p2s.client.protocol.TodoRequest;

public class Synchro {

    /**
     * Resolved once when the class loads, so McApplication's app context must already exist the
     * first time Synchro is touched.
     */
    private static NotificationManager notificationManager = (NotificationManager)McApplication.getAppContext().getSystemService(Context.NOTIFICATION_SERVICE);
    private static Notification notification;
    /**
     * One fixed id, so each notify() replaces the same notification and cancel() removes it.
     */
    private static final int NOTIFICATION_ID = 23452;

    /**
     * Assigned on every start(); the event listener reads isError() from it, and isRunning()
     * treats null as not running.
     */
    public static AndroidSynchroHandlerS24 synchroHandler;

    /**
     * Set only by startFromJobService; the end event calls jobFinished() on it.
     */
    private static SynchroJobService mSynchroJobService;

    /**
     * Each constant's name is put into the request's external data as both key and value.
     */
    public enum SynchroMode {
        view,
        background,
        servicedays
    }

    /**
     * method to start synchro from a job service; the job is finished when the synchro ends
     */
    public static void startFromJobService(SynchroJobService synchroJobService, SynchroMode... syncModeArray ) {
        mSynchroJobService = synchroJobService;
        start(null, syncModeArray);
    }

    /**
     * method to start synchro without a view
     */
    public static void start(SynchroMode... syncModeArray ) {
        start(null, syncModeArray);
    }

    /**
     * method to start synchro, optionally bound to a view
     * @param synchroView view showing the synchro progress, may be null
     */
    public static void start(SynchroView synchroView, SynchroMode... syncModeArray ) {

        // The notification is built lazily once and then reused and changed by every later event.
        // On Oreo and later it belongs to a high-importance channel whose id and visible name are
        // the same string; on older releases it is a bare Notification.
        if(notification==null){
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationApiHelper.init();
                NotificationChannel channel = NotificationApiHelper.createChannel(
                        // The id of the channel.
                        "sales360 neo - Synchro",
                        // The user-visible name of the channel.
                        "sales360 neo - Synchro",
                        // The importance of the channel.
                        NotificationManager.IMPORTANCE_HIGH);

                notificationManager.createNotificationChannel(channel);

                Notification.Builder builder = NotificationApiHelper.createBuilder(McApplication.getAppContext(), "sales360 neo - Synchro");
                notification = builder.build();
            } else {
                notification = new Notification();
            }
        }
        synchroHandler = AndroidSynchroHandlerS24.getInstance();

        // A second start while a run is active is ignored silently; no request is sent.
        if (synchroHandler.isRunning()) {
            return;
        }
        else if (isAirplaneModeOn(McApplication.getAppContext())) {
            showErrorNotification(McApplication.getAppContext().getString(R.string.synchro_airplane_mode_is_active));
            return;
        }
        else if (!isDeviceOnline()) {
            showErrorNotification(McApplication.getAppContext().getString(R.string.synchro_device_not_online));
            return;
        }

        //get the todoRequest from the configuration and add the servicedays if needed
        Map<String, String> externalData = new HashMap<>();
        // For example, modes (background, servicedays) give
        // {"background":"background","servicedays":"servicedays"}; repeated modes collapse into
        // one entry.
        for (SynchroMode syncMode : syncModeArray) {
            externalData.put(syncMode.name(), syncMode.name());
        }
        // "1" when ServicedayDao reports unsynched servicedays, otherwise "0".
        externalData.put("enableServicedaySynchro",ServicedayDao.hasUnsynchedServicedays() ? "1" : "0");
        TodoRequest todoRequest = McApplication.getSynchroConfiguration().getStartRequest();
        // Taken before the request is sent and passed to the finished listener, together with the
        // same externalData.
        long modStamp = Application.getModStamp();
        // Both branches send a copy of the configured start request with its protocol id and
        // action but this call's external data. Only the first branch binds the handler to a
        // progress view.
        if (synchroView != null) {
            synchroHandler.start(
                    new TodoRequest(
                            todoRequest.getProtocolId(),
                            todoRequest.getAction(),
                            externalData
                    ),
                    synchroView,
                    synchroEventListener,
                    new CompleteServicedaySynchroFinishedListener(synchroHandler, modStamp, externalData));
        }
        else {
            synchroHandler.start(
                    new TodoRequest(
                            todoRequest.getProtocolId(),
                            todoRequest.getAction(),
                            externalData
                    ),
                    synchroEventListener,
                    new CompleteServicedaySynchroFinishedListener(synchroHandler, modStamp, externalData));
        }
    }

    /**
     * public method to stop running synchro
     */
    public static synchronized void stop() {
        // Goes through the singleton, so it works even if start() never assigned synchroHandler.
        AndroidSynchroHandlerS24.getInstance().stop();
    }

    /**
     * method to get the onlinestate of the device
     *
     * @return true if there is a connected active network
     */
    public static boolean isDeviceOnline() {
        ConnectivityManager connMgr = (ConnectivityManager) McApplication.getAppContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
        // No active network counts as offline; otherwise the result is that network's connected
        // state.
        if (networkInfo == null) return false;
        return (networkInfo.isConnected());
    }

    /**
     * method to get the state of the android airplane-mode
     *
     * @param context context used to read the global settings
     * @return true if airplane mode is on
     */
    public static boolean isAirplaneModeOn(Context context) {

        // The setting defaults to 0 (off) when it is absent.
        return Settings.Global.getInt(context.getContentResolver(),
                Settings.Global.AIRPLANE_MODE_ON, 0) != 0;

    }

    public static boolean isRunning() {
        return synchroHandler != null && synchroHandler.isRunning();
    }
    /**
     * method to update and show the progress in the notification area
     */
    private static OnSynchroEventListener synchroEventListener = new OnSynchroEventListener() {

        // Runs for each event from the handler. It first handles the end of a run (record success,
        // finish the job). Then it reshapes the notification for start, status and end events and
        // sets the text from message events. Last, it reposts the notification under
        // NOTIFICATION_ID.
        @Override
        public void onSynchroEvent(SynchroEvent synchroEvent) {

            // Handled before the notification code, so the job is finished even when the success
            // branch below returns early.
            if (synchroEvent instanceof SynchroEndEvent) {
                if (!synchroHandler.isError()) {
                    // The time is recorded only when the handler reports no error.
                    McApplication.getApplicationPreferences().edit().putFloat("lastSuccessfullSynchro", System.currentTimeMillis()).commit();
                }
                // Only on API levels above 23 (Marshmallow) is the stored job service told the
                // work is done.
                if (Build.VERSION.SDK_INT > 23) { //23 == M
                    if(mSynchroJobService != null){
                        mSynchroJobService.jobFinished();
                    }
                }
            }

            if (synchroEvent instanceof SynchroStatusEvent){
                if (synchroEvent instanceof SynchroStartEvent) {
                    // Each start event builds fresh views from the synchro_notification layout. It
                    // clears the text, makes the notification ongoing, alert-once and not
                    // clearable so it can't be swiped away mid-run, and shows the sync icon.
                    notification.contentView = new RemoteViews(McApplication.getPackageInfo().packageName, R.layout.synchro_notification);
                    notification.tickerText = null;
                    notification.contentView.setTextViewText(android.R.id.text1, "");
                    notification.contentView.setTextColor(android.R.id.title, Color.BLACK);
                    notification.contentView.setTextColor(android.R.id.text1, Color.BLACK);
                    notification.flags=Notification.FLAG_ONGOING_EVENT| Notification.FLAG_ONLY_ALERT_ONCE|Notification.FLAG_NO_CLEAR;
                    notification.icon = android.R.drawable.ic_popup_sync;
                    notification.contentView.setImageViewResource(android.R.id.icon,notification.icon);
                }
                else if (synchroEvent instanceof SynchroEndEvent) {
                    // A successful end removes the notification and returns, skipping the final
                    // notify(). An error end makes it auto-cancel with an alert icon, so it stays
                    // until tapped.
                    if (!synchroHandler.isError()) {
                        notificationManager.cancel(NOTIFICATION_ID);
                        return;
                    } else {
                        notification.flags = Notification.FLAG_AUTO_CANCEL;
                        notification.icon = android.R.drawable.ic_dialog_alert;
                        notification.contentView.setImageViewResource(android.R.id.icon,notification.icon);
                    }
                }
                SynchroStatusEvent synchroStatusEvent = (SynchroStatusEvent) synchroEvent;
                // A negative value means unknown progress and shows an indeterminate bar. For
                // example, 40 sets the bar to 40 of 100.
                if (synchroStatusEvent.getMajorProcess() < 0) {
                    notification.contentView.setProgressBar(android.R.id.progress, 100, 0, true);
                }
                else {
                    notification.contentView.setProgressBar(android.R.id.progress, 100, synchroStatusEvent.getMajorProcess(), false);
                }
                // The secondary bar follows the same rule for the minor progress value.
                if (synchroStatusEvent.getMinorProcess() < 0) {
                    notification.contentView.setProgressBar(android.R.id.secondaryProgress, 100, 0, true);
                }
                else {
                    notification.contentView.setProgressBar(android.R.id.secondaryProgress, 100, synchroStatusEvent.getMinorProcess(), false);
                }
            }
            // The message becomes both the ticker and the visible text line.
            if (synchroEvent instanceof MessageEvent) {
                notification.tickerText = ((MessageEvent) synchroEvent).getMessage();
                notification.contentView.setTextViewText(android.R.id.text1, notification.tickerText);
            }
            notificationManager.notify(NOTIFICATION_ID, notification);
        }
    };

    /**
     * Replaces the shared notification's layout with the error layout and alert icon, then posts
     * it under the same id. It relies on start() having built the notification first.
     */
    private static void showErrorNotification(String message) {
        notification.flags = Notification.FLAG_AUTO_CANCEL;
        notification.icon = android.R.drawable.ic_dialog_alert;
        notification.tickerText = message;
        notification.contentView = new RemoteViews(McApplication.getPackageInfo().packageName, R.layout.synchro_error_notification);
        notification.contentView.setTextViewText(android.R.id.text1, notification.tickerText);
        notification.contentView.setImageViewResource(android.R.id.icon, notification.icon);
        notification.contentView.setTextColor(android.R.id.title, Color.BLACK);
        notification.contentView.setTextColor(android.R.id.text1, Color.BLACK);
        notificationManager.notify(NOTIFICATION_ID, notification);
    }
}
