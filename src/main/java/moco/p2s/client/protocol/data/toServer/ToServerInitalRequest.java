package moco.p2s.client.protocol.data.toServer;

import java.util.ArrayList;
import java.util.List;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.data.DataProtocol;

/**
 * Contains the initial data for a ToServerRequest Structure
 * 
 *
 */
public class ToServerInitalRequest
{
	private List<Long> dataVersions = new ArrayList<Long>();

	private List<ToServerTask> toServerTasks = new ArrayList<ToServerTask>();

	private DataProtocol protocol;

	/**
	 * Creates a new Request on the given protocol
	 * 
	 * @param protocol
	 *            The protocol which created the request
	 */
	public ToServerInitalRequest(DataProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Execute the InitialRequest on the given protocol and save the List of
	 * ToServerTasks.
	 */
	@SuppressWarnings({ "unchecked" })
	public void doRequest()
	{
		JSONObject json = new JSONObject();
		json.put("data_versions", dataVersions);

		SynchroRequest synchroRequest = new SynchroRequest(json);

		JSONObject jsonObject = protocol.getJsonResponse(synchroRequest);
		JSONArray toServerTasks = (JSONArray) jsonObject.get("to_server_tasks");

		// Clearing first means repeated calls replace the task list instead of accumulating tasks.
		this.toServerTasks.clear();
		// The response must contain "to_server_tasks", and every entry must be a JSON object.
		for (Object object : toServerTasks)
		{
			ToServerTask toServerTask = new ToServerTask((JSONObject) object);
			this.toServerTasks.add(toServerTask);
		}
	}

	/**
	 * Get the List of ToServerTasks which came from the server Initial Request
	 * 
	 * @return The List of ToServerTask
	 */
	public List<ToServerTask> getToServerTasks()
	{
		return this.toServerTasks;
	}

	/**
	 * Set the (old) dataVersions object, the server will evaluate the age of
	 * the entry and decide which sql statement should be executed
	 * 
	 * @param dataVersions
	 *            A List of old dataVersions
	 */
	public void setDataVersions(List<Long> dataVersions)
	{
		// The given list is stored by reference and sent as is. The server compares these versions
		// to choose the SQL for each task.
		this.dataVersions = dataVersions;
	}

}
