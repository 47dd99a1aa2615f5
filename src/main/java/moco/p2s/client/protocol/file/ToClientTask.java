package moco.p2s.client.protocol.file;

import java.util.ArrayList;

import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;

public class ToClientTask {
    
    private ArrayList<String> files;
    private String directory;
    
    public ToClientTask(JSONObject jsonObject){
        this.files = new ArrayList<String>();
        directory = jsonObject.get("directory").toString();
        for (Object jSource : (JSONArray) jsonObject.get("files")) {
            files.add(jSource.toString());
        }
    }
    
    public String getDirectory(){
        return directory;
    }
    
    public ArrayList<String> getFiles(){
        return files;
    }
}
