/*
 * Holds one row of values typed by a shared DataDefinitionList and keeps each value in its
 * transport form: blob bytes become a Base64 string, dates become a timestamp-formatted string,
 * numbers stay Number objects and strings stay String. Every constructor and the name-based put go
 * through put(int, Object), which does this conversion, and get(int) reverses it on read. Column
 * names are turned into positions by indexOfColumn, and writeJSONString emits the stored forms,
 * which the List constructor accepts back unchanged.
 */
package moco.p2s.client.protocol.data;

import java.io.IOException;
import java.io.Serializable;
import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import moco.p2s.client.communication.Base64Coder;
import moco.p2s.client.communication.json.JSONArray;
import moco.p2s.client.communication.json.JSONStreamAware;

/**
 * Dataobject passed from client to server and back
 */
public class Data implements JSONStreamAware, Iterable<Object>, Serializable{
	private static final long serialVersionUID = 1L;

	protected DataDefinitionList dataDefinitionList;
	/**
	 * One slot per definition, holding only transport forms or null; its length is fixed at
	 * construction from the definition count.
	 */
	protected Object[] data;
	
	public Data(DataDefinitionList dataDefinitionList) {
		this.dataDefinitionList = dataDefinitionList;
		data = new Object[dataDefinitionList.size()];
	}
	
	/**
	 * Builds a row from a decoded JSON array such as writeJSONString produces. A row longer than
	 * the definition list fails on its first put before any slot is filled, and a shorter row
	 * leaves its trailing columns null.
	 */
	public Data(DataDefinitionList dataDefinitionList, List<?> row) {
		this.dataDefinitionList = dataDefinitionList;
		data = new Object[dataDefinitionList.size()];
		for (int i = row.size() -1 ; i > -1; i--) {
			put(i, row.get(i));
		}
	}
	
	public Data(DataDefinitionList dataDefinitionList, Object[] row) {
		this.dataDefinitionList = dataDefinitionList;
		data = new Object[dataDefinitionList.size()];
		for (int i = row.length -1 ; i > -1; i--) {
			put(i, row[i]);
		}
	}
	
	/**
	 * Reads the row the cursor currently points to, so the caller must already have called next().
	 * JDBC columns are 1-based, hence i+1 for slot i, and each column is fetched with the getter
	 * matching its Datatype.
	 */
	public Data(DataDefinitionList dataDefinitionList,ResultSet resultSet) throws SQLException {
		this.dataDefinitionList = dataDefinitionList;
		data = new Object[dataDefinitionList.size()];
		for (int i = 0; i < data.length; i++) {
			DataDefinition dataDefinition = dataDefinitionList.get(i);
			switch (dataDefinition.getType()) {
				case date:
					put(i	, resultSet.getTimestamp(i+1));
					break;
				case blob:
					put(i	, resultSet.getBytes(i+1));
					break;
				case number:
					put(i	, resultSet.getBigDecimal(i+1));
					break;
				case string:
					put(i	, resultSet.getString(i+1));
					break;
			}
		}
	}
	
	/**
	 * Undoes the transport form: blobs are Base64-decoded, date strings are parsed by the
	 * definition list at millisecond, second or day precision, numbers are returned as stored and
	 * strings as text. An empty slot returns null without looking at the definition.
	 */
	public Object get(int colIdx) {
		Object value = data[colIdx];
		if (value == null) {
			return null;
		} else {
			DataDefinition dataDefinition = dataDefinitionList.get(colIdx);
			switch (dataDefinition.getType()) {
				case blob:
					return Base64Coder.decode(value.toString());
				case date:
					return dataDefinitionList.parseDateTime(value.toString());
				case number:
					return value;
				case string:
					return value.toString();
			}
		}
		return data[colIdx];
	}

	public Object get(String columnName) {
		return get(indexOfColumn(columnName));
	}

	public byte[] getBytes(String columnName) {
		return (byte[]) get(columnName);
	}
	
	public DataDefinitionList getDataDefinitionList() {
		// Returns a new list, so changes to it do not shift the column positions of this row.
		return new DataDefinitionList(dataDefinitionList);
	}

	public Datatype getDataType(int colIdx) {
		return dataDefinitionList.get(colIdx).getType();
	}
	public Datatype getDataType(String columnName) {
		return getDataType(indexOfColumn(columnName));
	}
	
	public Date getDate(String columnName) {
		return (Date) get(columnName);
	}

	public Number getNumber(String columnName) {
		return (Number) get(columnName);
	}


	public String getString(String columnName) {
		return (String) get(columnName);
	}
	
	/**
	 * Upper-cases the name to compare with the upper-cased names DataDefinition stores, then scans
	 * in order. With duplicate names the first match wins, and an unknown name throws instead of
	 * returning -1.
	 */
	protected Integer indexOfColumn(String columnName) throws RuntimeException {
		int colIdx = 0;
		columnName = columnName.toUpperCase(Locale.GERMAN);
		for (DataDefinition dataDefinition : dataDefinitionList) {
			if (dataDefinition.getName().equals(columnName)) {
				return colIdx;
			}
			colIdx++;
		}
		throw new RuntimeException("The Column(" + columnName + ") does not exists.");
	}
	
	
	/**
	 * Immutable
	 */
	public Iterator<Object> iterator() {
		// Yields the stored transport forms, not the converted values from get, and remove is
		// rejected by the fixed-size list view.
		return Arrays.asList(data).iterator();
	}
	
	
	/**
	 * Looks the slot up by name, so a definition from another list with the same name addresses
	 * the same column.
	 */
	public void put(DataDefinition dataDefinition, Object value) throws IllegalArgumentException {
		put(dataDefinition.getName(), value);
	}
	
	/**
	 * Blob and date columns take a String unchanged because JSON input already carries those
	 * forms, while a byte[] is Base64-encoded and a Date is formatted with milliseconds. Other
	 * value types make blob, date and number columns throw, and string columns store the toString
	 * of anything. A null value clears the slot whatever the type.
	 */
	protected void put(int colIdx,Object value) throws IllegalArgumentException  {
		if (value == null) {
			data[colIdx] = null;
		} else {
			DataDefinition dataDefinition = dataDefinitionList.get(colIdx);
			switch (dataDefinition.getType()) {
				case blob:
					if (value instanceof String) {
						data[colIdx] = value;
					} else {
						if (value instanceof byte[]) {
							data[colIdx]  = String.valueOf(Base64Coder.encode((byte[])value));
						} else {
							throw new IllegalArgumentException("Expecting a byte[] Object value for a 'Datatype.blob' column.");
						}
					}
					break;
				case date:
					if (value instanceof String) {
						data[colIdx] = value;
					} else {
						if (value instanceof Date) {
							//We do serialize a Date for remote Communication. 
							data[colIdx]  = dataDefinitionList.formatDateTime((Date)value);
						} else {
							throw new IllegalArgumentException("Expecting a Date Object value for a 'Datatype.date' column.");
						}
					}
					break;
				case number:
					if (value instanceof Number) {
						data[colIdx]  = value;
					} else {
						throw new IllegalArgumentException("Expecting a Number Object value for a 'Datatype.number' column.");
					}
					break;
				case string:
					data[colIdx]  = value.toString();
					break;
			}
		}
	}
	
	public void put(String columnName,Object value) throws IllegalArgumentException  {
		put(indexOfColumn(columnName), value);
	}
	
	public int size() {
		return data.length;
	}
	
	@Override
	public void writeJSONString(Appendable arg0) throws IOException {
		// Writes a positional JSON array without names, so a reader needs the same definition list
		// to interpret it.
		JSONArray.writeJSONString(Arrays.asList(data), arg0);
	}
}
