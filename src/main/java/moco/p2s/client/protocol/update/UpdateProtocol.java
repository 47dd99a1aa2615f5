package moco.p2s.client.protocol.update;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.SuperProtocol;
import moco.p2s.client.protocol.data.DataList;

/**
 * Maintenance of the client by the server. The todo's action says what to do, its params give the
 * arguments, and the result is sent back in one request:
 * <ul>
 * <li>"reset_database": empties the database; sends {"reset_database":true}</li>
 * <li>"sql", param "sql": runs it; sends the result as {"data_definition":[..],"data":[..]}
 * (a non-select gives one row RESULTS = the update count)</li>
 * <li>"download", params "path" (target directory) and "filename": sends {"download":filename},
 * reads the file from the answer and moves it to path/filename, which must not exist yet</li>
 * <li>"delete", param "path" (the file name may hold '*'): sends {"deleted":[..],"undeleted":[..]}</li>
 * <li>"command", param "command" (split at whitespace): runs it; sends {"output":".."}</li>
 * </ul>
 * A failing delete or command still sends its result before the failure goes on.
 */
public abstract class UpdateProtocol extends SuperProtocol {

	public static final String UPDATE_PROTOCOL = "update";

	@Override
	public void run() {
		String action = getAction();
		JSONObject result = new JSONObject();
		if ("reset_database".equals(action)) {
			resetDatabase();
			result.put("reset_database", true);
		} else if ("sql".equals(action)) {
			DataList dataList = updateDatabase(getParams().get("sql"));
			result.put(dataList.getDataDefinitionList().getName(), dataList.getDataDefinitionList());
			result.put(dataList.getName(), dataList);
		} else if ("download".equals(action)) {
			download(getParams().get("path"), getParams().get("filename"));
			return;
		} else if ("delete".equals(action)) {
			List<String> deleted = new ArrayList<String>();
			List<String> undeleted = new ArrayList<String>();
			try {
				deleteFiles(getParams().get("path"), deleted, undeleted);
			} finally {
				result.put("deleted", deleted);
				result.put("undeleted", undeleted);
				getJsonResponse(new SynchroRequest(result));
			}
			return;
		} else if ("command".equals(action)) {
			StringBuilder output = new StringBuilder();
			try {
				runCommand(Arrays.asList(getParams().get("command").trim().split("\\s+")), output);
			} finally {
				result.put("output", output.toString());
				getJsonResponse(new SynchroRequest(result));
			}
			return;
		} else {
			throw new RuntimeException("Unknown update action: " + action);
		}
		getJsonResponse(new SynchroRequest(result));
	}

	private void download(String path, String filename) {
		File responseFile;
		try {
			responseFile = File.createTempFile("SYNCHRO_UPDATE_", null);
		} catch (IOException e) {
			throw new RuntimeException(e);
		}
		JSONObject request = new JSONObject();
		request.put("download", filename);
		getResponseAsFile(new SynchroRequest(request), responseFile);
		downloadFile(path, filename, responseFile);
	}

	protected abstract void resetDatabase();

	protected abstract DataList updateDatabase(String sql);

	protected abstract void downloadFile(String destPath, String filename, File responseFile);

	protected abstract void deleteFiles(String pathWithWildcard, List<String> deletedFiles, List<String> undeletedFiles);

	protected abstract void runCommand(List<String> cmd, StringBuilder output);

	@Override
	public String getProtocolId() {
		return UPDATE_PROTOCOL;
	}
}
