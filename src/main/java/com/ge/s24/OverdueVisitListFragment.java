/*
 * Lists overdue visits in groups from Visit.getGroupedOverdueVisits. Each row shows its group's
 * first visit as the header, with date, place name, street and city. Under the header it lists
 * every visit with a status symbol and colour, its duration, a substitute marker and any time
 * window. The header turns the success colour only when no visit in the group is left open. A
 * click opens PlaceOverdueServicedaysFragment for the group's date and place through the activity.
 * The clicked place_og_id is kept in a static field, which resetCheckedItem uses to check that row
 * again.
 */
package com.ge.s24;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.util.TimeUtil;
import com.mc.framework.adapter.CustomViewListAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class OverdueVisitListFragment extends ListFragment {
	/**
	 * Public and static, so every instance and any other class share one formatter.
	 */
	public static SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);
	private Date date;
	
	CustomViewListAdapter<List<Visit>> viewAdapter = new CustomViewListAdapter<List<Visit>>() {
		// Captured once, from the first filled row's place-name text colour; 0 means it has not
		// been read yet.
		int defaultColor;
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
		int successColor = Color.parseColor("#08911A");
		int fastMissionColor = Color.parseColor("#59B9E3");
		@Override
		public View createView(ViewGroup parent, List<Visit> item) {
			View view = getLayoutInflater(parent).inflate(R.layout.item_place_overdue_visits, parent, false);
			return view;
		}
		@Override
		public void fillView(View view, List<Visit> list) {
			// Each group is expected to be non-empty; the header comes from its first visit. The
			// place_og_id tag is read back by onListItemClick and resetCheckedItem.
			Visit visit = list.get(0);
			view.setTag(visit.place_og_id);
			if(defaultColor == 0)
				defaultColor = ((TextView)view.findViewById(R.id.placeName)).getTextColors().getDefaultColor();
			((TextView)view.findViewById(R.id.visitDate)).setText(sdf.format(visit.plan_date));
			((TextView)view.findViewById(R.id.placeName)).setText(visit.place_name);
			((TextView)view.findViewById(R.id.placeStreet)).setText(visit.place_street);
			((TextView)view.findViewById(R.id.placeCity)).setText(visit.place_city);
			// visit list
			LinearLayout visitList = (LinearLayout)view.findViewById(R.id.visitList);
			// Rows are reused, so the previous group's visit lines must be removed first.
			visitList.removeAllViews();
			// It becomes false only for a visit with no real_date that either has a
			// real_time_from, or has none and is not CHECKED_IN. Fast missions, canceled visits,
			// checked-in visits and visits with a real_date leave it true.
			boolean allCompleted = true;
			for (Visit visitItem : list) {
				LinearLayout ll= new LinearLayout(view.getContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				TextView tv = new TextView(view.getContext());
				String symbol = "";
				// The checks run in a fixed order: fast mission first, then canceled, then the
				// real_date state.
				if (visitItem.fast_mission == 1) {
					tv.setTextColor(fastMissionColor);
					symbol = "? ";
				} else if (visitItem.canceled != null) {
					tv.setTextColor(successColor);
					symbol = "\u2717 ";
				} else {
					if (visitItem.real_date == null) {
						if (visitItem.real_time_from != null) {
							symbol = "\u25CB ";
							allCompleted = false;
						} else if (ServicedayStatus.STATUS.CHECKED_IN.name().equals(visitItem.status))
							symbol = "\u26B2 ";
						else {
							symbol = "\u2752 ";
							allCompleted = false;
						}
					}
					else if (visitItem.mod_stamp <= Application.getLastSynchedServicedayModStamp()) {
						tv.setTextColor(successColor);
						symbol = "\u2714\u2714";
					} else {
						tv.setTextColor(successColor);
						symbol = "\u2714 ";
					}
				}					
				// Weight 2 with full width lets the text take the room the duration view leaves.
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 
						LinearLayout.LayoutParams.WRAP_CONTENT, 2));
				tv.setText(symbol + visitItem.client + " / " + visitItem.service);
				tv.setSingleLine(false);
				ll.addView(tv);
				TextView durationView = new TextView(view.getContext());
				durationView.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
				durationView.setText(TimeUtil.minuteToHour(visitItem.duration));
				ll.addView(durationView);
				visitList.addView(ll);
				// The substitute marker copies the visit line's colour, so it matches its status.
				if (visitItem.substitute != 0) {
					TextView substituteView = new TextView(view.getContext());
					substituteView.setTextColor(tv.getTextColors());
					substituteView.setText("        - " + getActivity().getString(R.string.substitute) + " - ");
					substituteView.setSingleLine();
					visitList.addView(substituteView);
				}
				// uhrzeit-vorgabe
				if (visitItem.time_from != null) {
					TextView timeView = new TextView(view.getContext());
					timeView.setTextColor(tv.getTextColors());
					// For 08:00 to 10:00 this builds "( 08:00", then the bis string, "10:00", then
					// " Uhr )"; without time_to only the start time is shown.
					String text = "       ( " + timeFormat.format(visitItem.time_from);
					if (visitItem.time_to != null)	text += getString(R.string.bis) + timeFormat.format(visitItem.time_to);
					text += " Uhr )";
					timeView.setText(text);
					timeView.setSingleLine();
					visitList.addView(timeView);
				}
			}
			int entryColor = allCompleted ? successColor : defaultColor; 
			((TextView)view.findViewById(R.id.visitDate)).setTextColor(entryColor);
			((TextView)view.findViewById(R.id.placeName)).setTextColor(entryColor);
			((TextView)view.findViewById(R.id.placeStreet)).setTextColor(entryColor);
			((TextView)view.findViewById(R.id.placeCity)).setTextColor(entryColor);
		}
	};
	
	@Override 
	public void onStart() {
		super.onStart();
		setEmptyText(getActivity().getString(R.string.no_overdue_visits_found));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}
	
	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		reloadData();
	}
	
	public void reloadData() {
		ArrayList<List<Visit>> groupedVisits = Visit.getGroupedOverdueVisits();
		viewAdapter.clear();
		viewAdapter.addAll(groupedVisits);
		// The adapter is set again after every refill.
		setListAdapter(viewAdapter);	
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((OverdueVisitListActivity)getActivity()).openDetailFragment(PlaceOverdueServicedaysFragment.newInstance(viewAdapter.getItem(position).get(0).plan_date,
				viewAdapter.getItem(position).get(0).place_og_id), null);
		// The tag set in fillView is read back here. The field is static, so the choice outlives
		// this fragment instance.
		last_place_org_id_clicked = (long)v.getTag();
	}
	
	/**
	 * -1 means no row has been clicked yet, and resetCheckedItem then does nothing.
	 */
	public static long last_place_org_id_clicked = -1; 
	
	/**
	 * Check selected item in list view.
	 */
	public void resetCheckedItem() {
		if(getView() == null || last_place_org_id_clicked == -1) return;
		getListView().clearChoices();
		// Only child views that are laid out and tagged are compared; the first whose tag equals
		// the stored id is checked.
		for(int i=0; i<getListView().getCount(); i++){
			if(getListView().getChildAt(i) != null
					&& getListView().getChildAt(i).getTag() != null
					&& last_place_org_id_clicked == (Long)getListView().getChildAt(i).getTag()){
				getListView().setItemChecked(i, true);
				return;
			}
		}
	}
	
}
