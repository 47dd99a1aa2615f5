/*
 * Rows of Data that share one DataDefinitionList, filled from a JDBC result or from a JSON object
 * holding data_definition and data keys, and written as a JSON array of row arrays. The
 * moreDataAvailable flag tells the sending loop in DataProtocol whether another page follows.
 */
package moco.p2s.client.protocol.data;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;

import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.interfaces.ProtocolAttribute;

public class DataList extends ArrayList<Data> implements ProtocolAttribute, Serializable{
	private static final long serialVersionUID = 1L;
	protected static final String DATA_NAME = "data";

	protected DataDefinitionList dataDefinitionList;
	protected boolean moreDataAvailable;
	
	public DataList(DataDefinitionList dataDefinitionList) {
		this.dataDefinitionList = dataDefinitionList;
	}
	
	public DataList(ResultSet result) throws SQLException {
		// Consumes the cursor to its end, and each Data reads the row the cursor is on.
		dataDefinitionList = new DataDefinitionList(result.getMetaData());
		while(result.next()) {
			add(new Data(dataDefinitionList, result));
		}
	}
	

	public DataList(JSONObject jsonDataList) {
		dataDefinitionList = new DataDefinitionList(jsonDataList);
		JSONArray jsonArray = (JSONArray) jsonDataList.get(DATA_NAME);
		ensureCapacity(jsonArray.size());
		
		for (Object o : jsonArray) {
			// Elements that are not JSON arrays are skipped.
			if (o instanceof List<?>) {
				add(new Data(dataDefinitionList, (List<?>)o));
			}
		}
	}
	
	public DataDefinitionList getDataDefinitionList() {
		return new DataDefinitionList(dataDefinitionList);
	}

	public void setMoreDataAvailable(Boolean moreDataAvailable) {
		this.moreDataAvailable = moreDataAvailable;
	}
	
	/**
	 * Finds the first column named mod_stamp, ignoring case, and writes the value into every row.
	 * A Long passes put's number check, and a string column stores its decimal text.
	 */
	public void setModStamp(Long modStamp) {
		int modStampIdx = 0;
		for (DataDefinition dataDefinition : dataDefinitionList) {
			if (dataDefinition.getName().equalsIgnoreCase("mod_stamp")) {
				break;
			} else {
				modStampIdx++;
			}
		}
		for (Data data : this) {
			data.put(modStampIdx,modStamp);
		}
	}
	
	@Override
	public void writeJSONString(Appendable arg0) throws IOException {
		JSONArray.writeJSONString(this, arg0);
	}

	@Override
	public String getName() {
		return DATA_NAME;
	}

	public boolean isMoreDataAvailable() {
		return moreDataAvailable;
	}
}
