package moco.p2s.client.protocol.data.toServer;

import moco.p2s.client.communication.SynchroRequest;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.data.DataList;
import moco.p2s.client.protocol.data.DataProtocol;

/**
 * Do the to server data request.
 * 
 *
 */
public class ToServerDataRequest
{
	/**
	 * The protocol which created the request
	 */
	private DataProtocol protocol;

	/**
	 * The DataList which should be transfered to the server
	 */
	private DataList dataList;

	/**
	 * The ToServerTask
	 */
	private ToServerTask toServerTask;

	/**
	 * Creates a new Request on the given protocol
	 * 
	 * @param protocol
	 *            The protocol which created the request
	 * @param toServerTask
	 *            The proper to server task
	 */
	public ToServerDataRequest(DataProtocol protocol, ToServerTask toServerTask)
	{
		this.protocol = protocol;
		this.toServerTask = toServerTask;
	}

	/**
	 * Set the data which should be transfered to the server
	 * 
	 * @param dataList
	 *            The data
	 */
	public void setDataList(DataList dataList)
	{
		this.dataList = dataList;
	}

	/**
	 * Do the to server data request, sending the data list if it is not empty
	 */
	@SuppressWarnings("unchecked")
	public void doRequest()
	{
		// No request is sent for a null or empty list, so the server only ever receives batches
		// with at least one row.
		if (this.dataList == null || this.dataList.size() == 0)
			return;

		JSONObject json = new JSONObject();
		// The JSON keys come from the names of the definition list and the data list, so those
		// names must differ or the data overwrites the definitions.
		json.put(this.dataList.getDataDefinitionList().getName(), this.dataList.getDataDefinitionList());
		json.put(this.dataList.getName(), this.dataList);

		json.put("to_server_task", toServerTask.getTask());

		// The response is ignored. Completion is confirmed separately by
		// ToServerConfirmationRequest.
		protocol.getJsonResponse(new SynchroRequest(json));
	}

}
