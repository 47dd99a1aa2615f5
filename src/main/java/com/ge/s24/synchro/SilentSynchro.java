/*
 * Runs a synchro with no UI on a repeating alarm while the user has been active recently. schedule
 * cancels any earlier alarm and arms a new one only if the duration is positive, a login is set
 * and isSilentSynchroNeeded holds. The alarm reaches SilentSynchroReceiver, which then either
 * stops the alarm or calls startBackgroundSynchro. A run that ends without error records
 * lastSilentSynchro, which keeps isSilentSynchroNeeded false until newer activity.
 */
package com.ge.s24.synchro;

import android.Manifest;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.SystemClock;

import com.ge.s24.Application;
import com.ge.s24.util.AutoLogout;
import com.mc.framework.McApplication;
import com.mc.framework.synchro.AndroidSynchroHandler;
import com.mc.framework.synchro.OnSynchroEventListener;
import com.mc.framework.synchro.protocol.AndroidChooseProtocol;
import com.mc.framework.util.PermissionRequester;

import java.util.HashMap;
import java.util.Map;

import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.protocol.TodoRequest;

public final class SilentSynchro implements OnSynchroEventListener {

    /**
     * 30 * 60 * 1000 = 1,800,000 ms, used both as the first delay and as the repeat interval.
     */
    private final static int DEFAULT_DURATION = 30 * 60 * 1000; // 30 minuten

    protected static SilentSynchro instance;

    protected AndroidSynchroHandlerS24 synchroHandler;

    public void schedule(Context context) {
        schedule(context, DEFAULT_DURATION);
    }

    public void schedule(Context context, long duration) {
        AlarmManager manager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        // The same context, request code 0 and target class produce a matching PendingIntent, so
        // cancel removes the alarm set by an earlier call.
        PendingIntent alarm = PendingIntent.getBroadcast(context, 0, new Intent(context, SilentSynchroReceiver.class), 0);
        manager.cancel(alarm);
        // A duration of zero or less only cancels; the receiver passes -1 to stop the alarm.
        if (duration > 0L && Application.isLoginSet() && isSilentSynchroNeeded()) {
            // The elapsed-realtime clock keeps counting during sleep, and the WAKEUP type wakes
            // the device to deliver the alarm.
            manager.setInexactRepeating(AlarmManager.ELAPSED_REALTIME_WAKEUP, SystemClock.elapsedRealtime() + duration, duration, alarm);
        }
    }

    protected boolean isSilentSynchroNeeded() {
        long lastSilentSynchro = McApplication.getApplicationPreferences().getLong("lastSilentSynchro", 0);
        long lastActivity = AutoLogout.getLastActive();
        long ninetyMinutesAgo = System.currentTimeMillis() - 90 * 60 * 1000L;
        // Example: last silent synchro at 10:00, last activity 10:20 and now 11:00 gives a cutoff
        // of 9:30, so the result is true. At 11:55 the cutoff is 10:25 and the result is false. If
        // no silent synchro was ever recorded, the stored default 0 makes the first test pass.
        return lastSilentSynchro < lastActivity && lastActivity > ninetyMinutesAgo;
    }

    public void startBackgroundSynchro() {
        synchronized (AndroidSynchroHandler.getInstance()) {
            if (AndroidSynchroHandler.getInstance().isRunning())
                // there is already a synchro running
                return;

            // Unlike BackgroundSynchro, this path checks for a login rather than for a device
            // connection.
            if (!Application.isLoginSet())
                // Es gibt keinen User eingeloggt
                return;

            if (!PermissionRequester.hasPermission(Application.getAppContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE))
                return;

            TodoRequest startRequest = Application.getSynchroConfiguration().getStartRequest();

            Map<String, String> params = new HashMap<String, String>();
            params.put("background", "true");
            // The extra silent flag is the only parameter that differs from the request
            // BackgroundSynchro builds.
            params.put("silent", "true");
            if ("ROLE_MB".equals(Application.getUserRole())) {
                params.put("servicedays", "transmit");
            }
            long startModStamp = Application.getModStamp(); // vor der Synchro

            TodoRequest backgroundTodoRequest = new TodoRequest(startRequest.getProtocolId(), startRequest.getAction(), params);
            // Starts through the singleton, so its onSynchroEvent records the end while the
            // serviceday listener receives the same events.
            instance.start(backgroundTodoRequest, new CompleteServicedaySynchroFinishedListener(instance.getSynchroHandler(), startModStamp, params));
        }
    }

    @SuppressWarnings("SynchronizeOnNonFinalField")
    public static synchronized SilentSynchro getInstance() {
        if(instance == null)
            instance = new SilentSynchro();
        return instance;
    }

    private SilentSynchro() {
        synchroHandler = AndroidSynchroHandlerS24.getInstance();
    }

    @SuppressWarnings("NullableProblems")
    public void start(TodoRequest todoRequest, OnSynchroEventListener listener) {
        if (!synchroHandler.isRunning())
            synchroHandler.start(todoRequest, this, listener);
    }

    public void onSynchroEvent(SynchroEvent event) {
        // The choice request is answered with a text naming this class, not with a protocol.
        if (event instanceof AndroidChooseProtocol.ChooseProtocolSynchroEvent)
            ((AndroidChooseProtocol.ChooseProtocolSynchroEvent) event).getCallback().setAnswer("Choose Protocol not supported from " + getClass().getName());
        else if (event instanceof SynchroEndEvent) {
            if (!synchroHandler.isError()) {
                // Stored as wall-clock time, which isSilentSynchroNeeded compares with
                // lastActivity and with a cutoff from currentTimeMillis.
                McApplication.getApplicationPreferences().edit().putLong("lastSilentSynchro", System.currentTimeMillis()).apply();
            }
        }
    }

    public AndroidSynchroHandlerS24 getSynchroHandler() {
        return synchroHandler;
    }

}
