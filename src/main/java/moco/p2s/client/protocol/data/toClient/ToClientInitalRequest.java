package moco.p2s.client.protocol.data.toClient;

import java.util.ArrayList;
import java.util.List;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.data.DataProtocol;

/**
 * Contains the initial data for a ToClientRequest Structure
 * 
 * 
 */
public class ToClientInitalRequest
{
	private Long lastSynchroTimestamp;
	/**
	 * These lists start empty so that doRequest can send them even if the setters were never
	 * called.
	 */
	private List<Long> excludeTimestamps = new ArrayList<Long>();

	private List<ToClientTask> toClientTasks = new ArrayList<ToClientTask>();

	private DataProtocol protocol;

	/**
	 * Creates a new Request on the given protocol
	 * 
	 * @param protocol
	 *            The protocol which created the request
	 */
	public ToClientInitalRequest(DataProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Execute the InitialRequest on the given protocol and save the List of
	 * ToClientTasks.
	 */
	@SuppressWarnings("unchecked")
	public void doRequest()
	{

		JSONObject json = new JSONObject();
		// A null last timestamp is sent as is. The server decides what a first synchronisation
		// returns.
		json.put("to_client_last_timestamp", lastSynchroTimestamp);
		json.put("exclude_timestamps", excludeTimestamps);

		SynchroRequest synchroRequest = new SynchroRequest(json);

		JSONObject jsonObject = protocol.getJsonResponse(synchroRequest);

		Object o = jsonObject.get("to_client_tasks");
		// A response without "to_client_tasks" leaves the task list unchanged instead of failing.
		if (o != null)
		{

			for (Object jo : (JSONArray) o)
			{
				ToClientTask toClientTask = new ToClientTask((JSONObject) jo);
				// The list is never cleared, so calling doRequest twice appends the tasks from
				// both responses.
				toClientTasks.add(toClientTask);
			}
		}
	}

	/**
	 * Get the List of ToClientTasks which came from the server Initial Request
	 * 
	 * @return The List of ToClientTask
	 */
	public List<ToClientTask> getToClientTasks()
	{
		// The live list is returned, so changes made by the caller affect this request's state.
		return this.toClientTasks;
	}

	/**
	 * Set the List of timestamps which the server shouldn't include in his
	 * result
	 * 
	 * @param excludeTimestamps
	 *            A List of timestamps
	 */
	public void setExcludeTimestamps(List<Long> excludeTimestamps)
	{
		// The given list is stored by reference rather than copied.
		this.excludeTimestamps = excludeTimestamps;
	}

	/**
	 * Set the last synchro timestamp
	 * 
	 * @param lastSynchroTimestamp
	 *            The last sychro timestamp
	 */
	public void setLastSynchroTimestamp(Long lastSynchroTimestamp)
	{
		this.lastSynchroTimestamp = lastSynchroTimestamp;
	}
}
