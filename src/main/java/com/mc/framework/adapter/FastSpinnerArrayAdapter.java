/*
 * Wraps an ArrayAdapter around a spinner in one constructor call. The constructor picks the
 * platform's simple spinner layouts and attaches itself to the spinner, and both view methods turn
 * off single-line mode so long item texts can span several lines instead of being cut.
 */
package com.mc.framework.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.SpinnerAdapter;
import android.widget.TextView;

import java.util.List;

public class FastSpinnerArrayAdapter extends ArrayAdapter<Object> {

	public FastSpinnerArrayAdapter(AdapterView<SpinnerAdapter> spinner, List<Object> values) {
		super(spinner.getContext(), android.R.layout.simple_spinner_item, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// The adapter sets itself on the spinner here, so callers need no separate setAdapter
		// call.
		spinner.setAdapter(this);
	}

	public FastSpinnerArrayAdapter(AdapterView<SpinnerAdapter> spinner, Object[] values) {
		super(spinner.getContext(), android.R.layout.simple_spinner_item, values);
		setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinner.setAdapter(this);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = super.getView(position, convertView, parent);
		TextView tv = v.findViewById(android.R.id.text1);
		// Recycled views are reset here too, since this runs on every call.
		tv.setSingleLine(false);
		return v;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		View v = super.getDropDownView(position, convertView, parent);
		TextView tv = v.findViewById(android.R.id.text1);
		tv.setSingleLine(false);
		return v;
	}
}
