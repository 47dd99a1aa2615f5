/*
 * Ordered column definitions shared by the rows of a DataList, where a definition's position is
 * the column index Data uses. The list is built from JDBC metadata, from a list of definitions or
 * JSON objects, or from the data_definition key of a JSON object. It also owns the date formats
 * Data uses to turn Date values into strings and back.
 */
package moco.p2s.client.protocol.data;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.protocol.interfaces.ProtocolAttribute;

/**
 * Liste von DataDefinitions
 *
 */
public class DataDefinitionList extends  ArrayList<DataDefinition> implements ProtocolAttribute, Serializable {
	private static final long serialVersionUID = 1L;
	/**
	 * SimpleDateFormat has mutable state and is not thread-safe, so all three formats are used
	 * only inside the lock on timestampFormat.
	 */
	protected final SimpleDateFormat timestampFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
	protected final SimpleDateFormat dateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US);
	protected final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
	
	public static final String DATA_DEFINITION_LIST_NAME = "data_definition";

	public DataDefinitionList(ResultSetMetaData metaData) throws SQLException {
		int columnCount = metaData.getColumnCount();
		for (int i = 1; i <= columnCount; i++) {
			String columnName = metaData.getColumnName(i);
			// A SQL type with no mapping gives null and aborts the whole list with a
			// RuntimeException.
			Datatype datatypeForSQLType = Datatype.getDatatypeForSQLType(metaData.getColumnType(i));
			if (datatypeForSQLType != null) {
				add(new DataDefinition(columnName, datatypeForSQLType));
			} else {
				throw new RuntimeException("Not supported DatabaseType.");
			}
		}
	}
	
	public DataDefinitionList() {
	}

	/**
	 * Ready DataDefinition objects are added as they are and JSON objects are converted, while any
	 * other element is ignored.
	 */
	public DataDefinitionList(List<?> jsonDataDefinitionList) {
		for (Object o : jsonDataDefinitionList) {
			if (o instanceof DataDefinition) {
				add((DataDefinition)o);
			}
			if (o instanceof JSONObject) {
				add(new DataDefinition((JSONObject)o));
			}
		}
	}

	/**
	 * Tries the most precise pattern first. A string with milliseconds parses at once, one ending
	 * at seconds falls through to the second format, a bare yyyy-MM-dd falls through to the third,
	 * and anything else throws.
	 */
	public Date parseDateTime(String dateString) {
		synchronized (timestampFormat) {
			try {
				return timestampFormat.parse(dateString);
			} catch (ParseException e) {
				try {
					return dateTimeFormat.parse(dateString);
				} catch (ParseException e1) {
					try {
						return dateFormat.parse(dateString);
					} catch (ParseException e2) {
						throw new RuntimeException("Date Coumn contains Invalid value");
					}
				}
			}
		}
	}
	
	/**
	 * Always writes milliseconds, matching the first pattern parseDateTime tries, so formatted
	 * values parse back the same way.
	 */
	public String formatDateTime(Date dateTime) {
		synchronized (timestampFormat) {
			return timestampFormat.format(dateTime);
		}
	}

	public DataDefinitionList(JSONObject jsonDataDefinitionList) {
		this((JSONArray)jsonDataDefinitionList.get(DATA_DEFINITION_LIST_NAME));
	}

	@Override
	public void writeJSONString(Appendable arg0) throws IOException {
		JSONArray.writeJSONString(this, arg0);
		
	}

	@Override
	public String getName() {
		return DATA_DEFINITION_LIST_NAME;
	}


}
