package moco.p2s.client.communication;

import moco.p2s.client.communication.json.JSONObject;

/**
 * What a protocol sends in one call: either a JSON object or a file to upload.
 */
public class SynchroRequest {

	private JSONObject json;
	private UploadFile uploadFile;

	public SynchroRequest(JSONObject json) {
		this.json = json;
	}

	public SynchroRequest(UploadFile uploadFile) {
		this.uploadFile = uploadFile;
	}

	/**
	 * Null for an upload.
	 */
	public JSONObject getJson() {
		return this.json;
	}

	/**
	 * Null for a JSON request.
	 */
	public UploadFile getUploadFile() {
		return this.uploadFile;
	}
}
