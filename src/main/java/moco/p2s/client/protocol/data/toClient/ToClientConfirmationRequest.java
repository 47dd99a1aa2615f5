package moco.p2s.client.protocol.data.toClient;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.data.DataProtocol;

/**
 * Do the to client confirmation request. After the request, if the confirmation
 * was successful, the server sends a new timestamp.
 * 
 *
 */
public class ToClientConfirmationRequest
{
	/**
	 * The protocol which created the request
	 */
	private DataProtocol protocol;

	/**
	 * Variable with the server timestamp returned by the server after a
	 * successful confirmation request (or null if something went wrong)
	 */
	private Long serverTimestamp;

	/**
	 * Creates a new Request on the given protocol
	 * 
	 * @param protocol
	 *            The protocol which created the request
	 */
	public ToClientConfirmationRequest(DataProtocol protocol)
	{
		this.protocol = protocol;
	}

	/**
	 * Do the to client confirmation request, set the server timestamp
	 * 
	 * @param errorMessage
	 *            The error message from the to client request, or null
	 */
	@SuppressWarnings("unchecked")
	public void doRequest(String errorMessage)
	{
		JSONObject json = new JSONObject();
		// A null error message means the to client step succeeded. The server answers with a
		// timestamp only on success.
		json.put("to_client_error", errorMessage);

		SynchroRequest synchroRequest = new SynchroRequest(json);

		JSONObject jsonObject = protocol.getJsonResponse(synchroRequest);
		// The value is parsed through toString, so both a JSON number and a numeric string work.
		// For example, 42 and "42" both give 42L.
		Object objectServerTimestamp = jsonObject.get("to_client_server_timestamp");

		// A missing timestamp is stored as null. Callers treat null as an unsuccessful
		// confirmation.
		if (objectServerTimestamp == null)
			serverTimestamp = null;
		else
			serverTimestamp = Long.valueOf(objectServerTimestamp.toString());
	}

	/**
	 * Get the server timestamp if the request was successful, otherwise
	 * <code>null</code>.
	 * 
	 * @return The server timestamp
	 */
	public Long getServerTimestamp()
	{
		return this.serverTimestamp;
	}
}
