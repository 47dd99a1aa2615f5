/*
 * Declares what a table component reads from its data source: row and column counts, sizes looked
 * up by position, a cell View for each row and column position, and view types, plus registration
 * of data-set observers.
 */
package com.ge.s24.util.fixedTable.adapters;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;

public interface TableAdapter {
    int IGNORE_ITEM_VIEW_TYPE = -1;
	    void registerDataSetObserver(DataSetObserver observer);
	    void unregisterDataSetObserver(DataSetObserver observer);

	    // Reporting widths & heights back to Table
	int getRowCount();
	int getColumnCount();
	int getWidth(int groupPos);
	int getHeight(int childPosition);
	
	    View getView(int rowPosition, int columnPosition, View convertView,
	            ViewGroup parent);

	    // Item ViewType
	    int getItemViewType(int rowPosition, int columnPosition);

	    int getViewTypeCount();
	}
