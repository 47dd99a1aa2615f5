package com.mc.framework.synchro.protocol;

import android.content.SharedPreferences;

import com.mc.framework.McApplication;
import com.mc.framework.util.SystemInfo;

import java.util.Map;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.SuperProtocol;

/**
 * A simple Android protocol to fetch Android information from server. It sends the app's and the file
 * systems' information and stores the "values" of the answer in the app preferences; launcher settings
 * (keys "com.mc.launcher.config.*") go to {@link #writeLauncherValues(String, Object)}.
 */
public class AndroidInfoProtocol extends SuperProtocol {

    public static final String INFO_PROTOCOL = "info";

    private static final String LAUNCHER_CONFIG_PREFIX = "com.mc.launcher.config.";

    @Override
    public void run() {
        JSONObject request = new JSONObject();
        request.putAll(SystemInfo.getApplicationInformation());
        request.putAll(SystemInfo.getFsInformation());
        JSONObject response = getJsonResponse(new SynchroRequest(request));

        Map<?, ?> values = (Map<?, ?>) response.get("values");
        if (values == null) {
            return;
        }
        SharedPreferences.Editor editor = McApplication.getApplicationPreferences().edit();
        for (Map.Entry<?, ?> entry : values.entrySet()) {
            String key = entry.getKey().toString();
            Object value = entry.getValue();
            if (key.startsWith(LAUNCHER_CONFIG_PREFIX)) {
                writeLauncherValues(key, value);
            } else if (value instanceof Boolean) {
                editor.putBoolean(key, (Boolean) value);
            } else if (value instanceof Long) {
                editor.putLong(key, (Long) value);
            } else if (value == null) {
                editor.remove(key);
            } else {
                editor.putString(key, value.toString());
            }
        }
        editor.commit();
    }

    /**
     * Applies a launcher setting; the base ignores it, an app with a launcher overrides this.
     */
    protected void writeLauncherValues(String key, Object value) {
    }

    @Override
    public String getProtocolId() {
        return INFO_PROTOCOL;
    }
}
