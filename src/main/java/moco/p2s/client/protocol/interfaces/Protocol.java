package moco.p2s.client.protocol.interfaces;

import java.util.Map;

import moco.p2s.client.communication.SynchroClient;

public interface Protocol {
    
    /*
     * Returns the protocol identification String
     */
    public String getProtocolId();
    public void run();
    public void setClient(SynchroClient client);
    public String getVersion();
    public String getAction();
    public void setAction(String action);
    public Map<String, String> getParams();
    public void setParams(Map<String, String> params);

}
