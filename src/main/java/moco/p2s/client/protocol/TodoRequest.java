/*
 * Holds one instruction from the server, built either from a reply's JSON object or from given
 * values.
 */
package moco.p2s.client.protocol;

import java.util.HashMap;
import java.util.Map;

import moco.p2s.client.communication.json.JSONObject;

/**
 * This class represents a todo from the server to the client. A todo object
 * consists of a Protocol, it's action and parameters that the client should do.
 * 
 * 
 */
public class TodoRequest {

	protected final static String TODO_ATTRIBUTE_PROTOCOL = "protocol";
	protected final static String TODO_ATTRIBUTE_PARAMS = "params";
	protected final static String TODO_ATTRIBUTE_ACTION = "action";
	protected String protocolId;
	protected String action;
	/**
	 * Initialised here so that both constructors copy entries into a fresh map instead of keeping
	 * the caller's map.
	 */
	protected Map<String, String> params = new HashMap<String, String>();

	public TodoRequest(JSONObject json) {
		this.protocolId = (String) json.get(TodoRequest.TODO_ATTRIBUTE_PROTOCOL);
		this.action = (String) json.get(TodoRequest.TODO_ATTRIBUTE_ACTION);
		// The params key must be present and hold a map; keys and values are stored in their
		// toString form, so a number 5 becomes "5".
		Map<?, ?> params = (Map<?, ?>) json.get(TodoRequest.TODO_ATTRIBUTE_PARAMS);
		for (Map.Entry<?, ?> param : params.entrySet()) {
			this.params.put(param.getKey().toString(), param.getValue().toString());
		}
	}

	public TodoRequest(String protocolId, String action, Map<String, String> params) {
		this.protocolId = protocolId;
		this.action = action;
		// A null map leaves the parameters empty.
		if (params != null) {
			this.params.putAll(params);
		}
	}

	public String toString() {
		return "Protocol: " + this.protocolId + ", Action:" + this.action + ", Params:" + this.params;
	}

	public String getAction() {
		return this.action;
	}

	/**
	 * Returns the internal map itself, so changes by a caller affect this request.
	 */
	public Map<String, String> getParams() {
		return this.params;
	}

	public String getProtocolId() {
		return this.protocolId;
	}
}
