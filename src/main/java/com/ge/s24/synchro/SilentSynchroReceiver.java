/*
 * Handles each silent synchro alarm: it cancels the repeating alarm when no silent synchro is
 * needed, and otherwise starts one.
 */
package com.ge.s24.synchro;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class SilentSynchroReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            SilentSynchro synchro = SilentSynchro.getInstance();
            if (!synchro.isSilentSynchroNeeded()) {
                synchro.schedule(context, -1);
            } else {
                synchro.startBackgroundSynchro();
            }
        }
    }
