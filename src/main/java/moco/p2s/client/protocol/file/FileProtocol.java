package moco.p2s.client.protocol.file;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.FileHelper;
import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.SuperProtocol;

public abstract class FileProtocol extends SuperProtocol { 
	private static final String FILE_PROTOCOL = "file";
	protected static final String SYNCRO_TEMP_FILE_PREFIX = "SYCNHRO_";

	protected File baseDirectory;
	
	/**
	 *  Constructor needs a Work Directory
	 * @param baseDirectory
	 */
	public FileProtocol(File baseDirectory) {
		this.baseDirectory = baseDirectory;
	}
	
	public void run(){
		JSONObject handShakeRequest = this.getJsonResponse(new SynchroRequest(new JSONObject()));
		
		JSONArray jToServer = (JSONArray) handShakeRequest.get("to_server");
		ArrayList<String> toServer = new ArrayList<String>();
		for (Object jSource : jToServer) {
			toServer.add(jSource.toString());
		}
		
		JSONArray jToClient = (JSONArray) handShakeRequest.get("to_client");
		ArrayList<ToClientTask> toClient = new ArrayList<ToClientTask>();
		for (Object jSource : jToClient) {
			toClient.add(new ToClientTask((JSONObject) jSource));
		}
		
		CurrentSynchro.get().fireStatusEvent(-1, -1);
		for(String dir : toServer){
			toServerSendFilesInDirectory(dir);
		}
		
		int taskCount = 0;
		for(ToClientTask task : toClient){
			taskCount++;
			CurrentSynchro.get().fireStatusEvent(taskCount, toClient.size());
			toClientRequestFiles(task);
		}
		JSONObject endResposne = new JSONObject();
		endResposne.put("end", true);
		
		this.getJsonResponse(new SynchroRequest(endResposne));
	}
	
	protected abstract void toServerSendFilesInDirectory(String dir);
	
	protected void toClientRequestFiles(ToClientTask task){
		File targetDirectory;
		if(task.getDirectory().startsWith("/")){
			targetDirectory = new File(task.getDirectory().replace("/", File.separator));
		}else{
			targetDirectory = new File(baseDirectory, task.getDirectory().replace("/", File.separator));
		}
			
		if (!targetDirectory.exists()) {
			if (!targetDirectory.mkdirs()) {
				throw new RuntimeException("Could not create directory: \"" + targetDirectory + "\"");
			}
		}
		if (!targetDirectory.isDirectory()) {
			throw new RuntimeException(" \"" + targetDirectory + "\" is not a directory.");
		}
		if (!targetDirectory.canRead() || !targetDirectory.canWrite()) {
			throw new RuntimeException(" missing read / write permission for directory: \"" + targetDirectory + "\"");
		}
		
		for(String filename : task.getFiles()){
			File targetFile = new File(targetDirectory.getAbsolutePath() + File.separator + filename.replace("/", File.separator));
			
			File responsFile;
            try {
            	responsFile = File.createTempFile(SYNCRO_TEMP_FILE_PREFIX, null);
            	JSONObject jsonRequestDataObject = new JSONObject();
    			jsonRequestDataObject.put("to_client", task.getDirectory());
    			jsonRequestDataObject.put("filename", filename);
            	this.getResponseAsFile(new SynchroRequest(jsonRequestDataObject), responsFile);
            } catch (IOException e1) {
                throw new RuntimeException(e1);
            }
            
            File destDir = targetFile.getParentFile();
            if (!destDir.exists()) {
                if (!destDir.mkdirs()) {
                    throw new RuntimeException("Could not create Directory: \"" + destDir + "\"");
                }
            }
            
            if(targetFile.exists() && !targetFile.delete()){
            	throw new RuntimeException("Could not delete file that should been replaced: \"" + targetFile + "\"");
            }
            
            if (responsFile == null) {
                throw new RuntimeException("Temp File does not exists");
            }
            if (!responsFile.renameTo(targetFile)) {
                try {
                    FileHelper.copyFile(responsFile, targetFile);
                    responsFile.delete();
                } catch (IOException e) {
                    throw new RuntimeException("Could not move Temp File to: \"" + targetFile + "\"", e);
                }
            }
		}
	}
	
	@Override
	public String getProtocolId() {
		return FILE_PROTOCOL;
	}	
}
