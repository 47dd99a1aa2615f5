/*
 * Extends the framework update protocol so a database reset also clears the stored serviceday
 * synch mod stamp.
 */
package com.ge.s24.synchro;

import com.ge.s24.Application;
import com.mc.framework.synchro.protocol.AndroidUpdateProtocol;

public class UpdateProtocol extends AndroidUpdateProtocol {

    @Override
    protected void resetDatabase() {
        // Zeroed before the superclass reset runs.
        Application.getApplicationPreferences().edit().putLong("LAST_SUCCESSFULL_SERVICEDAY_SYNCH_MOD_STAMP",0).commit();
        super.resetDatabase();
    }
}
