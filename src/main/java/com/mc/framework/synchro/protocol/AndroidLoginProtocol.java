package com.mc.framework.synchro.protocol;

import android.provider.Settings;

import com.mc.framework.McApplication;

import moco.p2s.client.protocol.login.LoginProtocol;

/**
 * Logs in with the user and password stored by {@link McApplication#setLogin(String, String)}; the device
 * is named by its Android id.
 */
public class AndroidLoginProtocol extends LoginProtocol {

    @Override
    protected String getUsername() {
        return McApplication.getLoginUser();
    }

    @Override
    protected String getPassword() {
        return McApplication.getLoginPass();
    }

    @Override
    protected String getDeviceId() {
        return Settings.Secure.getString(McApplication.getAppContext().getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
