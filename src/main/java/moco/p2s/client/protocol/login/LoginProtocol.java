package moco.p2s.client.protocol.login;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.exceptions.HandledException;
import moco.p2s.client.protocol.SuperProtocol;

public abstract class LoginProtocol extends SuperProtocol {

    public static final String LOGIN_USERNAME = "username";
    public static final String LOGIN_PASSWORD = "password";
    public static final String LOGIN_DEVICE = "device";

    public static final String LOGIN_PROTOCOL = "login";

    @Override
    public void run() {
        JSONObject loginRequest = new JSONObject();
        loginRequest.put(LOGIN_USERNAME, getUsername());
        loginRequest.put(LOGIN_PASSWORD, getPassword());
        loginRequest.put(LOGIN_DEVICE, getDeviceId());
        
        try{
        	CurrentSynchro.get().fireStatusEvent(0, 1);
            this.getJsonResponse(new SynchroRequest(loginRequest));
            CurrentSynchro.get().fireStatusEvent(1, 1);
        }catch(HandledException e){
            throw new HandledException("Login Failure.");
        }
    }

    protected abstract String getPassword();

    protected abstract String getUsername();

    protected abstract String getDeviceId();

    @Override
    public String getProtocolId() {
        return LOGIN_PROTOCOL;
    }

}
