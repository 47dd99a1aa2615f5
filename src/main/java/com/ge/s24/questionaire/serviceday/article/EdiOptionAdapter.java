/*
 * Feeds EdiOption items to a spinner dropdown, inflating the platform one-line layout for each
 * item and showing only the description, not the code. The list is added once, in the constructor.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.mc.framework.adapter.CustomViewListAdapter;

import java.util.List;

public class EdiOptionAdapter extends CustomViewListAdapter<EdiOption> {

	public EdiOptionAdapter(List<EdiOption> list) {
		
		addAll(list);
	}

	@Override
	public View createView(ViewGroup parent, EdiOption item) {
		
		return getLayoutInflater(parent).inflate(android.R.layout.simple_spinner_dropdown_item, parent, false);
	}

	@Override
	public void fillView(View view, EdiOption item) {
		
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(item.getDescription());
	}

}
