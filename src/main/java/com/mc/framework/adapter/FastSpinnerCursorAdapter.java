/*
 * Fills a spinner from a database query: the constructor runs the query with its bind parameters,
 * hands the cursor to the spinner's Activity for lifecycle management and attaches itself to the
 * spinner.
 */
package com.mc.framework.adapter;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ResourceCursorAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import com.mc.framework.db.Database;

public class FastSpinnerCursorAdapter extends ResourceCursorAdapter {

	public FastSpinnerCursorAdapter(AdapterView<SpinnerAdapter> spinner, String query, String... bindParams) {
		super(spinner.getContext(), android.R.layout.simple_spinner_item, Database.rawQuery(query, bindParams), true);
		Context ctx = spinner.getContext();
		// Cursor management is skipped when the spinner's context is not an Activity.
		if (ctx instanceof Activity)
			((Activity) ctx).startManagingCursor(getCursor());
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(this);
	}

	@Override
	public void bindView(View view, Context context, Cursor cursor) {
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		// Only the query's first column becomes the item text.
		text.setText(cursor.getString(0));
	}
}
