/*
 * Schedules a Service through AlarmManager after a 2-second Handler delay. Any alarm this instance
 * set earlier is cancelled first, then a new PendingIntent is built for the service class,
 * carrying the optional named id. ONCE sets a single alarm, and other intervals set an inexact
 * repeating one. stop() cancels either the PendingIntent held by this instance or an equivalent
 * one rebuilt from the class and request code.
 */
package com.ge.s24.synchro.service;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;

import com.mc.framework.McApplication;

public class ServiceTracker implements BackgroundTracker {

    private Class<? extends Service> _serviceclass;
    private BackgroundTrackerInterval _trackingIntervall;
    private String _objectName;
    private Long _objectId;
    /**
     * Held so a later start() or stop() can cancel the exact alarm this instance set.
     */
    private PendingIntent _pendingIntent;

    public ServiceTracker(Class<? extends Service> serviceClass, BackgroundTrackerInterval trackingIntervall){
        this._serviceclass = serviceClass;
        this._trackingIntervall = trackingIntervall;
    }

    @Override
    public void start() {

        // The Handler binds to the calling thread's Looper, so start() must be called on a thread
        // that has one.
        final Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Context appContext = McApplication.getAppContext();

                AlarmManager alarmManager = (AlarmManager) appContext.getSystemService(Context.ALARM_SERVICE); // alarm manager initialisieren

                // Prevents two alarms from this instance running side by side after start() is
                // called again.
                if(_pendingIntent != null){
                    alarmManager.cancel(_pendingIntent);
                }

                Intent notificationIntent = new Intent(appContext, _serviceclass);
                // _objectName is set together with the id in start(String,long), so it is not null
                // here.
                if(_objectId != null){
                    notificationIntent.putExtra(_objectName, _objectId);
                }
                // The request code keeps a ONCE alarm (0) and a repeating alarm (1) for the same
                // service class apart.
                int alarmType = 1;
                if(_trackingIntervall.equals(BackgroundTrackerInterval.ONCE)){
                    alarmType = 0;
                }

                _pendingIntent = PendingIntent.getService(
                        appContext,
                        alarmType,
                        notificationIntent,
                        PendingIntent.FLAG_UPDATE_CURRENT
                );

                // The single alarm uses elapsed-realtime time; the repeating alarm uses wall-clock
                // time and the enum interval as its period.
                if(_trackingIntervall.equals(BackgroundTrackerInterval.ONCE)) {
                    // Einen Einzeltimeout setzen
                    alarmManager.set(AlarmManager.ELAPSED_REALTIME_WAKEUP,
                            2000,
                            _pendingIntent);

                } else {
                    // Einen Wiederholtimeout setzen.
                    alarmManager.setInexactRepeating(
                        AlarmManager.RTC_WAKEUP,
                        60 * 60 * 1000,
                        _trackingIntervall.getInterval(),
                        _pendingIntent);
                }
            }
        }, 2000);
    }

    @Override
    public void start(String longName, long objectId) {
        this._objectName = longName;
        this._objectId = objectId;
        start();
    }

    @Override
    public void stop() {
        AlarmManager alarmManager = (AlarmManager)McApplication.getAppContext().getSystemService(Context.ALARM_SERVICE);

        // Cancels through the instance's own intent and clears it, so the next start() does not
        // cancel it again.
        if(_pendingIntent != null){
            alarmManager.cancel(_pendingIntent);
            _pendingIntent = null;
            return;
        }

        int alarmType = 1;
        if(_trackingIntervall.equals(BackgroundTrackerInterval.ONCE)){
            alarmType = 0;
        }

        // The rebuilt intent has no extras but the same class and request code, so it matches the
        // alarm set by another tracker instance.
        Intent notificationIntent = new Intent(McApplication.getAppContext(), _serviceclass);
        alarmManager.cancel(PendingIntent.getService(McApplication.getAppContext(),
            alarmType, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT
        ));
    }
}
