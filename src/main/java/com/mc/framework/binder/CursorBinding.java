package com.mc.framework.binder;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.view.View;

/**
 * This class is used when a Cursor containing any number of entries is to 
 * be connected to one or many Views. 
 * 
 *
 */
public class CursorBinding implements Binding {

	protected Cursor cursor;
	protected String column;
	protected int columnIndex = -1;
	protected Class<?> type = String.class;
	protected ContentValues values;
	protected View view;

	/**
	 * @param cursor the Cursor the value is read from
	 * @param column the name of the column to bind
	 * @param values the Object to use when updating values back into the DB
	 * @param view the View to which this Binding is linked
	 */
	public CursorBinding(Cursor cursor, String column, ContentValues values, View view){
		this.cursor = cursor;
		this.column = column;
		this.values = values;
		this.view = view;
		// Column types are read from the current row, so the cursor must already be positioned on
		// a row.
		columnIndex = cursor.getColumnIndex(column);
		if(cursor instanceof SQLiteCursor){
			// A null in the current row, or no current row at all, gives type Object, and getValue
			// then always returns null for this binding.
			if(!cursor.isBeforeFirst() && !cursor.isAfterLast() && !cursor.isNull(columnIndex)) {
				if(((SQLiteCursor)cursor).isFloat(columnIndex)) {
					type = Float.class;
				} else if(((SQLiteCursor)cursor).isLong(columnIndex)) {
					type = Long.class;
				} else if(((SQLiteCursor)cursor).isBlob(columnIndex)) {
					type = byte[].class;
				} else {
					type = String.class;
				}
			} else {
				type = Object.class;
			}
		}
	}
	

	@Override
	public Object getValue() {
		if(type == String.class) {
			return cursor.getString(columnIndex);
		} else if(type ==  Long.class) {
			return cursor.getLong(columnIndex);
		} else if(type == Float.class) {
			return cursor.getFloat(columnIndex);
		} else if(type == byte[].class) {
			return cursor.getBlob(columnIndex);
		} else {
			return null;
		}
	}

	@Override
	public void setValue(Object toSet) {
		// Integer is checked separately from Long so that each keeps its own ContentValues type;
		// other objects fall back to toString.
		if(toSet instanceof String){
			values.put(column, (String)toSet);
		} else if(toSet instanceof Long){
			values.put(column, (Long)toSet);
		} else if(toSet instanceof Integer){
			values.put(column, (Integer)toSet);
		} else if(toSet instanceof Float){
			values.put(column, (Float)toSet);
		} else if(toSet instanceof Double){
			values.put(column, (Double)toSet);
		} else if(toSet instanceof byte[]){
			values.put(column, (byte[])toSet);
		} else if(toSet == null ){
			values.putNull(column);
		} else {
			values.put(column, toSet.toString());
		}
	}

	@Override
	public Class<?> getObjectClass() {
		return type;
	}

	@Override
	public View getView() {
		return view;
	}
}
