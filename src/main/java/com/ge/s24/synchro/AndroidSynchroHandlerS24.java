package com.ge.s24.synchro;

import com.mc.framework.synchro.AndroidSynchroHandler;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;

/**
 * The framework's synchro handler, telling the server about a stopped synchro through
 * {@link AbortMessageToServerProtocol}.
 */
public class AndroidSynchroHandlerS24 extends AndroidSynchroHandler
{
    private AndroidSynchroHandlerS24()
    {
        super();
    }

    /**
     * The object is kept in the framework's instance field, so AndroidSynchroHandler.getInstance()
     * returns this handler too.
     */
    public static AndroidSynchroHandlerS24 getInstance()
    {
        synchronized (AndroidSynchroHandler.class)
        {
            if(!(instance instanceof AndroidSynchroHandlerS24))
                instance = new AndroidSynchroHandlerS24();
            return (AndroidSynchroHandlerS24) instance;
        }
    }

    @Override
    protected void sendClientStopMessageToServer(String message) {
        try {
            JSONObject inputJsonObject = new JSONObject();
            inputJsonObject.put("msg", message);
            client.getJsonResponse(AbortMessageToServerProtocol.INSTANCE, new SynchroRequest(
                    inputJsonObject));
        } catch (Exception e) {
            // no direct error recovery
        }
    }
}
