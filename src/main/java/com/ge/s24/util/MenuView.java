/*
 * List view that shows a menu of icon-and-label rows and runs each row's own click listener when
 * that row is tapped. add wraps the values in a MenuEntry held by the adapter and returns it; that
 * entry is the handle later passed to remove.
 */
package com.ge.s24.util;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.ge.s24.R;
import com.mc.framework.adapter.CustomViewListAdapter;

public class MenuView extends ListView implements AdapterView.OnItemClickListener {

	public static class MenuEntry {
		int icon;
		String name;
		OnClickListener action;
	}
	
	CustomViewListAdapter<MenuEntry> menuAdapter;
	
	public MenuView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// New rows are inflated from item_menu, then their icon and text views are filled from the
		// entry.
		setAdapter(menuAdapter = new CustomViewListAdapter<MenuEntry>() {
			@Override
			public void fillView(View itemView, MenuEntry item) {
				((ImageView) itemView.findViewById(R.id.icon)).setImageResource(item.icon);
				((TextView) itemView.findViewById(R.id.text)).setText(item.name);
			}
			
			@Override
			public View createView(ViewGroup parent, MenuEntry item) {
				return getLayoutInflater(parent).inflate(R.layout.item_menu, parent, false);
			}
		});
		setOnItemClickListener(this);
		// Single choice mode keeps the last tapped row checked.
		setChoiceMode(CHOICE_MODE_SINGLE);
	}
	
	/**
	 * Inserts at the given adapter position; the other overload appends.
	 */
	public MenuEntry add(int icon, String name, int position, OnClickListener clickListener) {
		MenuEntry entry = new MenuEntry();
		entry.icon = icon;
		entry.name = name;
		entry.action = clickListener;
		menuAdapter.add(position, entry);
		return entry;
		
	}
	
	public MenuEntry add(int icon, String name, OnClickListener clickListener) {
		MenuEntry entry = new MenuEntry();
		entry.icon = icon;
		entry.name = name;
		entry.action = clickListener;
		menuAdapter.add(entry);
		return entry;
	}
	
	public void remove(MenuEntry entry) {
		menuAdapter.remove(entry);
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Passes the tapped row's view to the entry's listener, which is called without a null
		// check, so every entry needs one.
		menuAdapter.getItem(position).action.onClick(view);
	}
}
