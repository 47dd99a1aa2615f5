package moco.p2s.client.protocol;

import java.io.File;
import java.util.ArrayList;
import java.util.Map;

import moco.p2s.client.CurrentSynchro;
import moco.p2s.client.communication.SynchroClient;
import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.events.ErrorMessageEvent;
import moco.p2s.client.events.MessageEvent;
import moco.p2s.client.events.WarningMessageEvent;
import moco.p2s.client.protocol.interfaces.Protocol;

public abstract class SuperProtocol implements Protocol {

	private static final String MSG_ATTRIBUTE = "msg";
	private static final String MSG_INFO = "info";
	private static final String MSG_ERROR = "error";
	private static final String MSG_WARN = "warn";
	private static final String TODO_ATTRIBUTE = "todo";
	/**
	 * Package-private so protocols in this package, such as Error, can set it in their
	 * constructor.
	 */
	String action;
	private Map<String, String> params;
	private SynchroClient client;

	@Override
	public String getVersion() {
		return CurrentSynchro.getVersion();
	}

	/**
	 * Expects msg to hold an object whose info, warn and error keys map to arrays; each element
	 * becomes one event, fired by kind in that order and then in array order. A missing kind is
	 * skipped.
	 */
	public void parseMessages(JSONObject json) {
		if (json.containsKey(SuperProtocol.MSG_ATTRIBUTE)) {
			JSONObject msgs = (JSONObject) json.get(SuperProtocol.MSG_ATTRIBUTE);
			JSONArray array = null;

			array = (JSONArray) msgs.get(SuperProtocol.MSG_INFO);
			if (array != null) {
				for (Object object : array) {
					CurrentSynchro.fireEvent(new MessageEvent(object.toString()));
				}
			}
			array = (JSONArray) msgs.get(SuperProtocol.MSG_WARN);
			if (array != null) {
				for (Object object : array) {
					CurrentSynchro.fireEvent(new WarningMessageEvent(object.toString()));
				}
			}
			array = (JSONArray) msgs.get(SuperProtocol.MSG_ERROR);
			if (array != null) {
				for (Object object : array) {
					CurrentSynchro.fireEvent(new ErrorMessageEvent(object.toString()));
				}
			}
				
		}
	}

	protected void parseTodos(JSONObject json) {
		if (json.containsKey(SuperProtocol.TODO_ATTRIBUTE)) {
			JSONArray all = (JSONArray) json.get(SuperProtocol.TODO_ATTRIBUTE);
			ArrayList<TodoRequest> todoRequests = new ArrayList<TodoRequest>();
			for (Object jsonObject : all) {
				todoRequests.add(new TodoRequest((JSONObject) jsonObject));
			}
			CurrentSynchro.get().addTodos(todoRequests);
		}
	}

	public JSONObject getJsonResponse(SynchroRequest request) {
		JSONObject response = this.client.getJsonResponse(this, request);
		parseTodos(response);
		return response;
	}

	public void getResponseAsFile(SynchroRequest request, File file) {
		this.client.getResponseAsFile(this, request, file);
	}

	@Override
	public String getAction() {
		return this.action;
	}

	@Override
	public Map<String, String> getParams() {
		return this.params;
	}

	@Override
	public void setAction(String action) {
		this.action = action;
	}

	@Override
	public void setClient(SynchroClient synchroClient) {
		this.client = synchroClient;
	}

	@Override
	public void setParams(Map<String, String> params) {
		this.params = params;
	}

}
