package com.mc.framework.synchro;

import moco.p2s.client.events.SynchroEvent;

/**
 * Receives the events of a synchro run. Called on the synchro thread.
 */
public interface OnSynchroEventListener {

    void onSynchroEvent(SynchroEvent event);
}
