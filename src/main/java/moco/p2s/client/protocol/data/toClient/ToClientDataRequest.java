package moco.p2s.client.protocol.data.toClient;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.configuration.Cache;
import moco.p2s.client.protocol.data.DataProtocol;

public class ToClientDataRequest
{
	public static final String TO_CLIENT_TASK = "to_client_task";

	private DataProtocol protocol;

	/**
	 * This defaults to false, so hasMore() answers false before any request and after a response
	 * without "more".
	 */
	private Boolean more = false;

	protected ToClientTask task;

	/**
	 * Creates a new Request with a given ToClientTask
	 * 
	 * @param task
	 *            The ToClientTask
	 * @param protocol
	 *            The protocol which created the request
	 */
	public ToClientDataRequest(ToClientTask task, DataProtocol protocol)
	{
		this.task = task;
		this.protocol = protocol;
	}

	/**
	 * Execute the data request on the given protocol and write the response
	 * to the cache.
	 * 
	 * @param cache
	 *            The cache object
	 */
	@SuppressWarnings("unchecked")
	public void doRequest(Cache cache)
	{

		JSONObject json = new JSONObject();
		json.put(TO_CLIENT_TASK, task.getTask());

		SynchroRequest synchroRequest = new SynchroRequest(json);
		JSONObject jsonObject = protocol.getJsonResponse(synchroRequest);

		// The cast requires "more" to be a JSON boolean when present. A missing key is treated as
		// no further pages.
		this.more = (Boolean) jsonObject.get("more");

		if (this.more == null)
		{
			this.more = false;
		}

		// The task string sent to the server is replaced by the task object itself, so the cached
		// entry carries the table the data belongs to.
		jsonObject.put("to_client_task", task);

		cache.writeObjectToCache(jsonObject);
	}

	/**
	 * Gets returned in the json request. It specifies if there are more to
	 * client requests for the ToClientTask
	 * 
	 * @return <code>true</code> If more data for the ToClientTask needs to be
	 *         loaded, otherwise <code>false</code>
	 */
	public Boolean hasMore()
	{
		return this.more;
	}
}
