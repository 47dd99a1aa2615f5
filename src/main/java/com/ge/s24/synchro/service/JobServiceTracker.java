/*
 * Schedules a JobService through JobScheduler under a fixed job id. The network type and charging
 * requirement come from the constructor. ONCE runs a single job after a short delay, and every
 * other interval becomes a persisted periodic job. start(String,long) stores a named id that later
 * start() calls also attach as job extras. stop() cancels by the same job id.
 */
package com.ge.s24.synchro.service;

import android.app.job.JobInfo;
import android.app.job.JobScheduler;
import android.app.job.JobService;
import android.content.ComponentName;
import android.content.Context;
import android.os.PersistableBundle;

import com.mc.framework.McApplication;

public class JobServiceTracker implements BackgroundTracker {

    private Class<? extends JobService> _serviceclass;
    private BackgroundTrackerInterval _trackingIntervall;
    private int _networkType;
    private int _jobId;
    private boolean _requiresCharging;
    private String _objectName;
    /**
     * Boxed so that null can mean no extra was given.
     */
    private Long _objectId;

    public JobServiceTracker(Class<? extends JobService> serviceClass, int jobId, BackgroundTrackerInterval trackingIntervall, int networkType){
        // Defaults to not requiring charging.
        this(serviceClass, jobId, trackingIntervall, networkType, false);
    }

    public JobServiceTracker(Class<? extends JobService> serviceClass, int jobId, BackgroundTrackerInterval trackingIntervall, int networkType, boolean requiresCharging){
        this._serviceclass = serviceClass;
        this._trackingIntervall = trackingIntervall;
        this._networkType = networkType;
        this._jobId = jobId;
        this._requiresCharging = requiresCharging;
    }

    @Override
    public void start() {
        Context appContext = McApplication.getAppContext(); // Context holen
        ComponentName serviceName = new ComponentName(appContext, _serviceclass); // ComponentName definieren
        JobInfo.Builder builder = new JobInfo.Builder(_jobId, serviceName)
            .setRequiredNetworkType(_networkType) // Netzwerktyp setzen
            .setRequiresCharging(_requiresCharging);
        if(_trackingIntervall.equals(BackgroundTrackerInterval.ONCE)) {
            // A one-off job may run no sooner than 2 seconds after scheduling.
            builder.setMinimumLatency(2000); // wenn nur einmal dann nach 2sec
        } else {
            // A periodic job is kept across device reboots.
            builder.setPersisted(true);
            // Intervals below the platform minimum period are raised to it, and the flex window is
            // the platform minimum. For example, H1 gives a period of 3,600,000 ms.
            builder.setPeriodic(_trackingIntervall.getInterval() < JobInfo.getMinPeriodMillis() ? JobInfo.getMinPeriodMillis() : _trackingIntervall.getInterval(), JobInfo.getMinFlexMillis());
        }

        // Set only after start(String,long); the fields persist, so later plain start() calls keep
        // sending the same extra.
        if(_objectName != null && _objectId != null){
            PersistableBundle extras = new PersistableBundle();
            extras.putLong(_objectName, _objectId);
            builder.setExtras(extras);
        }

        JobScheduler jobScheduler = (JobScheduler) appContext.getSystemService(Context.JOB_SCHEDULER_SERVICE); // job scheduler initialisieren
        // Scheduling again with the same job id replaces the earlier job.
        jobScheduler.schedule(builder.build());
    }

    @Override
    public void start(String longName, long objectId) {
        // Stored before start() so the job's extras carry this name and id.
        this._objectName = longName;
        this._objectId = objectId;
        start();
    }

    @Override
    public void stop() {
        JobScheduler jobScheduler = (JobScheduler) McApplication.getAppContext().getSystemService(Context.JOB_SCHEDULER_SERVICE); // job scheduler initialisieren
        jobScheduler.cancel(this._jobId);
    }
}
