package moco.p2s.client.protocol.data.toServer;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.data.DataProtocol;

/**
 * Do the to server confirmation request.
 * 
 *
 */
public class ToServerConfirmationRequest
{
	/**
	 * The protocol which created the request
	 */
	private DataProtocol protocol;

	/**
	 * The returned server timestamp
	 */
	private Long serverInsertTimestamp;

	/**
	 * Creates a new Request on the given protocol
	 * 
	 * @param protocol
	 *            The protocol which created the request
	 */
	public ToServerConfirmationRequest(DataProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Do the to server confirmation request, set the server timestamp
	 */
	@SuppressWarnings("unchecked")
	public void doRequest()
	{
		JSONObject json = new JSONObject();
		// The server replies with the insert timestamp only to a request flagged as done.
		json.put("to_server_tasks_done", true);


		SynchroRequest synchroRequest = new SynchroRequest(json);

		JSONObject jsonObject = protocol.getJsonResponse(synchroRequest);
		Object objectServerTimestamp = jsonObject.get("to_server_insert_timestamp");

		// The response must contain "to_server_insert_timestamp", otherwise this throws. Numbers
		// and numeric strings are both accepted.
		serverInsertTimestamp = Long.valueOf(objectServerTimestamp.toString());
	}

	/**
	 * This returns null until doRequest has completed.
	 */
	public Long getServerInsertTimestamp()
	{
		return this.serverInsertTimestamp;
	}
}
