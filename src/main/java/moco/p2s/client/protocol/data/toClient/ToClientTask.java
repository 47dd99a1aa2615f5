package moco.p2s.client.protocol.data.toClient;

import java.io.IOException;
import java.io.Serializable;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.JSONStreamAware;

/**
 * Represent the TaskObject on the Client which execute the given Task
 * 
 * 
 */
public class ToClientTask implements JSONStreamAware, Serializable
{

	/**
	 * Changing this value makes previously serialized instances unreadable.
	 */
	private static final long serialVersionUID = -5550727164095526971L;

	protected String task;

	protected String table;

	/**
	 * Creates a new TaskObject with the given Task and Table
	 * 
	 * @param task
	 *            The Task
	 * @param table
	 *            The Table
	 */
	public ToClientTask(String task, String table)
	{
		this.task = task;
		this.table = table;
	}

	/**
	 * Creates a new ToClientTask object from a JSONObject
	 * 
	 * @param json
	 *            the json
	 */
	public ToClientTask(JSONObject json)
	{
		// A missing "task" or "table" key yields null rather than an error. A non-string value
		// throws ClassCastException.
		this.task = (String) json.get("task");
		this.table = (String) json.get("table");
	}

	/**
	 * @see JSONStreamAware#writeJSONString(Appendable)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void writeJSONString(Appendable out) throws IOException
	{
		JSONObject json = new JSONObject();
		// These keys match the ones read by the JSON constructor, so a written task can be read
		// back into an equal task.
		json.put("task", task);
		json.put("table", table);

		json.writeJSONString(out);
	}

	/**
	 * Get the table configurated for this ToClientTask
	 * 
	 * @return the table
	 */
	public String getTable()
	{
		return table;
	}

	/**
	 * Get the task configurated for this ToClientTask
	 * 
	 * @return task the task
	 */
	public String getTask()
	{
		return task;
	}


}
