/*
 * Job entry point for a background synchro. It skips the run when one is already active, an update
 * is available or no login is set. Users with role ROLE_MB also sync servicedays. The parameters
 * are kept so that Synchro can finish the job when the run ends.
 */
package com.ge.s24.synchro.service;

import android.app.job.JobParameters;
import android.app.job.JobService;

import com.ge.s24.Application;
import com.ge.s24.synchro.Synchro;
import com.mc.framework.McApplication;
import com.mc.framework.update.Update;

public class SynchroJobService extends JobService
{
    /**
     * Read by jobFinished(), which Synchro calls after this method has returned.
     */
    private JobParameters jobParameters;

    @Override
    public boolean onStartJob(JobParameters jobParameters)
    {
        this.jobParameters = jobParameters;

        // Returning false marks the job as having no further work.
        if (Synchro.isRunning()) {
            return false;
        }

        // skip synchro if an update is available
        if (Update.isUpdateAvailable()) {
            return true;
        }

        // skip synchro if user is not logged in
        if (!McApplication.isLoginSet()) {
            return false;
        }

        if ("ROLE_MB".equals(Application.getUserRole())) {
            Synchro.startFromJobService(this, Synchro.SynchroMode.background, Synchro.SynchroMode.servicedays);
        } else {
            Synchro.startFromJobService(this, Synchro.SynchroMode.background);
        }

        return true;
    }

    @Override
    public boolean onStopJob(JobParameters jobParameters)
    {
        // Stops the running synchro, and returning true asks for a retry.
        Synchro.stop();

        return true;
    }

    /**
     * Called by Synchro's end-event listener on API levels above 23; it reports the job done
     * without rescheduling.
     */
    public void jobFinished()
    {
        super.jobFinished(this.jobParameters, false);
    }

}
