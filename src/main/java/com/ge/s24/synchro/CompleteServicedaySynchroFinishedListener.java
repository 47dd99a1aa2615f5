/*
 * Marks servicedays as current after a background or silent synchro. Warning events set a flag
 * that stays set for the rest of the run. On the end event, and only when the request carried the
 * servicedays parameter, the start mod stamp is stored if the run had no error, no update is
 * available and no warning was seen. The servicedays are then reset in every case, and a failed
 * reset is only logged.
 */
package com.ge.s24.synchro;

import com.ge.s24.Application;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.util.UpdateS24;
import com.mc.framework.synchro.OnSynchroEventListener;
import com.mc.framework.util.Logger;

import java.util.Map;

import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.events.WarningMessageEvent;

public class CompleteServicedaySynchroFinishedListener implements OnSynchroEventListener {

    private AndroidSynchroHandlerS24 synchroHandler;
    private long startModStamp;
    private boolean isEnabled;
    /**
     * Never cleared, so each run needs a new listener, as both callers create.
     */
    private boolean isWarning;


    public CompleteServicedaySynchroFinishedListener(AndroidSynchroHandlerS24 synchroHandler, long startModStamp, Map<String, String> params) {
        this.synchroHandler = synchroHandler;
        this.startModStamp = startModStamp;
        this.isEnabled = params.containsKey("servicedays");
    }

    @Override
    public void onSynchroEvent(SynchroEvent event) {

        if(event instanceof WarningMessageEvent)
            isWarning = true;

        if (event instanceof SynchroEndEvent && isEnabled) {
            // Wenn im "SynchroEndEvent" kein Fehler bekannt ist: Servicedays auf aktuellem Stand
            if(!synchroHandler.isError() && !UpdateS24.isUpdateAvailable() && !isWarning) {
                Application.setLastServicedaySynchro(startModStamp);
            }

            // Runs whether or not the timestamp was stored.
            try {
                ServicedayDao.resetServicedaysAfterSynchro();
            } catch (Exception e) {
                Logger.error("CompleteServicedaySynchroFinishedListener", "Error in resetServicedaysAfterSynchro: " + e.getMessage());
            }
        }
    }
}
