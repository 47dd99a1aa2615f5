package com.ge.s24.util;

import android.view.View;
import android.widget.AdapterView;
import android.widget.Spinner;

import com.mc.framework.adapter.CustomViewListAdapter;

/**
 * Binds a spinner to a value: the spinner shows the adapter with the current value selected, and
 * a new selection is handed to setCurrentValue.
 */
public abstract class SpinnerSelectionHelper<T> implements AdapterView.OnItemSelectedListener
{
	protected final CustomViewListAdapter<T> adapter;

	public SpinnerSelectionHelper(Spinner spinner, CustomViewListAdapter<T> adapter)
	{
		this.adapter = adapter;
		spinner.setAdapter(adapter);
		int position = adapter.getList().indexOf(getCurrentValue());
		if (position >= 0)
		{
			spinner.setSelection(position);
		}
		spinner.setOnItemSelectedListener(this);
	}

	public abstract T getCurrentValue();

	public abstract void setCurrentValue(T currentValue);

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id)
	{
		setCurrentValue(adapter.getItem(position));
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent)
	{
	}
}
