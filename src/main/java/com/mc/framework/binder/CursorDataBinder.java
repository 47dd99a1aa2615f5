package com.mc.framework.binder;

import android.app.Activity;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.DataSetObserver;
import android.view.View;

import com.mc.framework.binder.handler.BindingHandler;
import com.mc.framework.util.StringIdentifiers;
import com.mc.framework.util.ViewResources;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * A Helper Class for mapping Views to a database table and vice versa based on the
 * id values of the views and the respective database field names. ex:
 * .<p>
 * CursorDataBinder binder = new CursorDataBinder(Activity, your Cursor);<br>
 * CursorDataBinder binder = new CursorDataBinder(View, your Cursor);<br>
 * .<p>
 * You can then when you need to persist the information backed in the UI call {@link DataBinder#getValuesFromView()}
 * and get the collected values with {@link #getValues()}.
 */
public class CursorDataBinder extends DataBinder {
	/**
	 * Bookkeeping columns that never get a view; the names are compared in lower case.
	 */
	protected static final List<String> IGNORE_FIELDS;
	static {
		List<String> temp = new ArrayList<String>();
		temp.add("id"); 
		temp.add("mod_stamp");
		temp.add("mod_user");
		temp.add("deleted");
		temp.add("mod_type");
		IGNORE_FIELDS = Collections.unmodifiableList(temp);
	}
	protected ContentValues values = new ContentValues();
	protected DataSetObserver observer;
	
	/**
	 * Constructor for Databinding 
	 * @param view the View which is linked with the Cursor
	 * @param cursor the Cursor which is linked with the View
	 */
	public CursorDataBinder(View view, final Cursor cursor) {
		// Pushes cursor values back into every bound view whenever the cursor's data changes.
		observer = new DataSetObserver(){
			/**
			 * Iterates over all bindings and updates the displayed data when the cursor's data changes.
			 */
			@Override
			public void onChanged() {
				if(cursor.isBeforeFirst())
					cursor.moveToFirst();
				for(Map.Entry<Binding, BindingHandler> entry:bindingMapping.entrySet()){
					entry.getValue().setValueToView(entry.getKey());
				}
			}
		};
		cursor.registerDataSetObserver(observer);
		// CursorBinding needs the cursor on a row to detect column types, so it is moved from
		// before-first to the first row here.
		if(cursor.isBeforeFirst())
			cursor.moveToFirst();
		for (String columnName : cursor.getColumnNames()) {
			// Column names are lower-cased with a fixed locale so that the ignore check and the id
			// lookup do not depend on the device language.
			String lowerName = columnName.toLowerCase(Locale.US);
			if (!IGNORE_FIELDS.contains(lowerName)) {
				View view2 = view.findViewById(ViewResources.getInt(StringIdentifiers.translateDBColumnToAttribute(lowerName)));
				// All bindings share one ContentValues, so getValues collects the written-back
				// values of every column.
				this.addBinding(new CursorBinding(cursor, columnName, values, view2));
			}
		}
	}
	
	public CursorDataBinder(Activity activity, Cursor cursor) {
		// Searches the whole content area of the activity for the views.
		this(activity.findViewById(android.R.id.content), cursor);
	}

	public ContentValues getValues(){
		return values;
	}

}
