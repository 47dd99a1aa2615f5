package com.ge.s24.util.fixedTable.adapters;

import android.database.DataSetObservable;
import android.database.DataSetObserver;

/**
 * Common base of table adapters: keeps the observers (the table views) and tells them about data
 * changes. The table layout itself is left to the subclass.
 */
public abstract class BaseTableAdapter implements TableAdapter {
	private final DataSetObservable mDataSetObservable = new DataSetObservable();

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		mDataSetObservable.unregisterObserver(observer);
	}

	/**
	 * The data changed: the table asks again for sizes and views.
	 */
	public void notifyDataSetChanged() {
		mDataSetObservable.notifyChanged();
	}
}
