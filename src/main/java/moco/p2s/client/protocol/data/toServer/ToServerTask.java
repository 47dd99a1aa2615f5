package moco.p2s.client.protocol.data.toServer;

import java.io.IOException;
import java.io.Serializable;

import moco.p2s.client.communication.json.JSONAware;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.JSONStreamAware;

/**
 * All fields are final, so a task cannot change after it is constructed.
 */
public class ToServerTask implements JSONAware, JSONStreamAware, Serializable
{
	private static final String ATTRIBUTE_TABLE = "table";
	private static final String ATTRIBUTE_TASK = "task";
	private static final String ATTRIBUTE_SQL = "sql";

	private static final long serialVersionUID = 4023038783097374864L;

	protected final String task;

	protected final String sql;

	protected final String table;
	
	public ToServerTask(JSONObject json)
	{
		// All three keys are required. A missing key makes toString throw, so a partial task is
		// never created.
		this.task = json.get(ATTRIBUTE_TASK).toString();
		this.sql = json.get(ATTRIBUTE_SQL).toString();
		this.table = json.get(ATTRIBUTE_TABLE).toString();
	}
	
	/**
	 * Creates a new ToServerTask from the given values
	 * @param task The task
	 * @param sql The sql query
	 * @param table The table
	 */
	public ToServerTask(String task, String sql, String table)
	{
		this.task = task;
		this.sql = sql;
		this.table = table;
	}


	/**
	 * @see JSONAware#toJSONString()
	 */
	@SuppressWarnings("unchecked")
	@Override
	public String toJSONString()
	{
		JSONObject json = new JSONObject();
		// Only task and sql are written. The table is not part of the JSON output, and
		// writeJSONString must emit the same keys.
		json.put(ATTRIBUTE_TASK, this.task);
		json.put(ATTRIBUTE_SQL, this.sql);
		return json.toJSONString();
	}

	/**
	 * @see JSONStreamAware#writeJSONString(Appendable)
	 */
	@SuppressWarnings("unchecked")
	@Override
	public void writeJSONString(Appendable out) throws IOException
	{
		JSONObject json = new JSONObject();
		json.put(ATTRIBUTE_TASK, this.task);
		json.put(ATTRIBUTE_SQL, this.sql);
		json.writeJSONString(out);
	}

	/**
	 * Get the sql
	 * 
	 * @return the sql
	 */
	public String getSql()
	{
		// This SQL is executed as given by toServerGetDataList.
		return this.sql;
	}

	/**
	 * Get the table
	 * 
	 * @return the table
	 */
	public String getTable()
	{
		return table;
	}

	/**
	 * Get the task
	 * 
	 * @return the task
	 */
	public String getTask()
	{
		return task;
	}


}
