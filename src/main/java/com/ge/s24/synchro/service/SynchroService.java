/*
 * IntentService counterpart of SynchroJobService. On each intent it starts a background synchro
 * unless one is running, an update is available or no login is set.
 */
package com.ge.s24.synchro.service;

import android.app.IntentService;
import android.content.Intent;

import com.ge.s24.Application;
import com.ge.s24.synchro.Synchro;
import com.mc.framework.McApplication;
import com.mc.framework.update.Update;

public class SynchroService extends IntentService
{
    public SynchroService()
    {
        super("SynchroService");
    }

    @Override
    protected void onHandleIntent(Intent intent)
    {
        if (Synchro.isRunning()) {
            return;
        }

        if (Update.isUpdateAvailable()) {
            return;
        }

        if (!McApplication.isLoginSet()) {
            return;
        }

        // Users with role ROLE_MB also get serviceday synchronisation; all others sync in
        // background mode only.
        if ("ROLE_MB".equals(Application.getUserRole())) {
            Synchro.start(Synchro.SynchroMode.background, Synchro.SynchroMode.servicedays);
        } else {
            Synchro.start(Synchro.SynchroMode.background);
        }
    }
}
