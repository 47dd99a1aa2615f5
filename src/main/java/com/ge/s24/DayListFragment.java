/*
 * Lists one day's visits grouped by place: one row per place, with a line per visit showing a
 * status marker, client and service, duration, and optional substitute and time lines. reloadData
 * reads the day from the date argument, or uses today, groups the visits and refills the shared
 * viewAdapter, whose fillView renders each group. Clicking a row opens that place's detail for the
 * day and stores the place id in a static field. resetCheckedItem uses that field to highlight the
 * same place again, and DayOverviewFragment calls it on its pages.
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
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class DayListFragment extends ListFragment {

	private Date date;
	/**
	 * Because this field is static, every page instance shares it; -1 means no place has been
	 * clicked yet.
	 */
	public static long last_place_org_id_clicked = -1;

	@Override
	public void onStart() {
		super.onStart();
		setEmptyText(getActivity().getString(R.string.no_visit_found));
		// Single choice mode lets resetCheckedItem mark one row as checked.
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		reloadData();
	}

	public void reloadData() {
		final Bundle args = getArguments();
		date = new Date();
		if (args != null) {
			date = (Date) args.getSerializable("date");
		}
		if (date == null) {
			date = new Date();
		}

		// items keeps the groups in the order each place first appears, while the map only finds a
		// place's group. For example, visits for places 5, 7, 5 give two rows: [5, 5], then [7].
		final List<List<Visit>> items = new ArrayList<>();
		List<Visit> visits = Visit.readVisits(date);
		HashMap<Long, List<Visit>> groups = new HashMap<>();
		for (Visit v : visits) {
			List<Visit> l = groups.get(v.place_og_id);
			if (l == null) {
				l = new ArrayList<Visit>();
				items.add(l);
				groups.put(v.place_og_id, l);
			}
			l.add(v);
		}
		// Refilling the same adapter keeps repeated reloads from stacking rows.
		viewAdapter.clear();
		viewAdapter.addAll(items);
		this.setListAdapter(viewAdapter);
	}

	CustomViewListAdapter<List<Visit>> viewAdapter = new CustomViewListAdapter<List<Visit>>() {

		int successColor = Color.parseColor("#08911A");
		int fastMissionColor = Color.parseColor("#59B9E3");
		int defaultColor;
		SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);

		@Override
		public void fillView(View view, List<Visit> item) {

			Visit visit = item.get(0);
			view.setTag(visit.place_og_id);

			// 0 means the color is not read yet; the first row's default placeName color is kept
			// for places that are still open.
			if (defaultColor == 0) {
				defaultColor = ((TextView) view.findViewById(R.id.placeName)).getTextColors().getDefaultColor();
			}

			((TextView) view.findViewById(R.id.placeName)).setText(visit.place_name);
			((TextView) view.findViewById(R.id.placeStreet)).setText(visit.place_street);
			((TextView) view.findViewById(R.id.placeCity)).setText(visit.place_city);

			LinearLayout visitList = (LinearLayout) view.findViewById(R.id.visitList);
			visitList.removeAllViews();

			// A place counts as closed unless one of its visits is open, meaning not done and
			// either started (real_time_from set) or not checked in. Fast, cancelled, checked-in
			// and done visits leave it closed.
			boolean isServicedayClosed = true;
			for (Visit v : item) {
				LinearLayout ll = new LinearLayout(view.getContext());
				ll.setOrientation(LinearLayout.HORIZONTAL);
				String label;

				TextView tv = new TextView(view.getContext());

				// The checks run in order, so a fast mission wins over cancelled, and cancelled
				// wins over done.
				if (v.fast_mission == 1) {
					tv.setTextColor(fastMissionColor);
					label = "? ";
				} else if (v.canceled != null) {
					tv.setTextColor(successColor);
					label = "\u2717 ";
				} else if (v.real_date == null) {
					if (v.real_time_from != null) {
						label = "\u25CB ";
						isServicedayClosed = false;
					} else if (ServicedayStatus.STATUS.CHECKED_IN.name().equals(v.status)) {
						label = "\u26B2 ";
					} else {
						label = "\u2752 ";
						isServicedayClosed = false;
					}
				} else {
					// A done visit whose mod_stamp is at or below the last synced serviceday stamp
					// gets the doubled marker; a newer one gets a single marker.
					if (v.mod_stamp <= Application.getLastSynchedServicedayModStamp()) {
						tv.setTextColor(successColor);
						label = "\u2714\u2714";
					} else {
						tv.setTextColor(successColor);
						label = "\u2714 ";
					}
				}
				label += v.client + " / " + v.service;
				// Weight 2 lets the label take the spare width while the duration keeps only its
				// own width.
				tv.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT, 2f));
				tv.setText(label);
				tv.setSingleLine(false);
				ll.addView(tv);

				TextView durationView = new TextView(view.getContext());
				durationView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT));
				durationView.setText(TimeUtil.minuteToHour(v.duration));
				ll.addView(durationView);

				visitList.addView(ll);

				if (v.substitute != 0) {
					TextView substituteView = new TextView(view.getContext());
					// The substitute and time lines copy the visit label's color.
					substituteView.setTextColor(tv.getTextColors());
					substituteView.setText("        - " + getActivity().getString(R.string.substitute) + " - ");
					substituteView.setSingleLine();
					visitList.addView(substituteView);
				}

				if (v.time_from != null) {
					TextView timeView = new TextView(view.getContext());
					timeView.setTextColor(tv.getTextColors());
					// For example, 08:00 to 09:30 gives ( 08:00, then the bis text, then 09:30 Uhr
					// ); without time_to only the start appears.
					label = "       ( " + timeFormat.format(v.time_from);
					if (v.time_to != null) {
						label += getString(R.string.bis) + timeFormat.format(v.time_to);
					}
					label += " Uhr )";
					timeView.setText(label);
					timeView.setSingleLine();
					visitList.addView(timeView);
				}
			}
			int color;
			if (isServicedayClosed) {
				color = successColor;
			} else {
				color = defaultColor;
			}
			((TextView) view.findViewById(R.id.placeName)).setTextColor(color);
			((TextView) view.findViewById(R.id.placeStreet)).setTextColor(color);
			((TextView) view.findViewById(R.id.placeCity)).setTextColor(color);
		}

		@Override
		public View createView(ViewGroup parent, List<Visit> item) {
			return getLayoutInflater(parent).inflate(R.layout.item_place_visits, parent, false);
		}
	};

	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		((StartActivity) getActivity()).openDetailFragment(PlaceServicedaysFragment.newInstance(date, viewAdapter.getItem(position).get(0).place_og_id), null);
		last_place_org_id_clicked = (Long) v.getTag();
	}

	public void resetCheckedItem() {
		if (getView() != null && last_place_org_id_clicked != -1) {
			getListView().clearChoices();
			// getChildAt indexes only the visible children, so child i sits at list position
			// getFirstVisiblePosition() + i. Indices past the visible rows return null and are
			// skipped, and the loop stops at the first row whose tag matches.
			for (int i = 0; i < getListView().getCount(); i++) {
				if (getListView().getChildAt(i) != null) {
					if (getListView().getChildAt(i).getTag() != null) {
						if (last_place_org_id_clicked == (Long) getListView().getChildAt(i).getTag()) {
							getListView().setItemChecked(getListView().getFirstVisiblePosition() + i, true);
							break;
						}
					}
				}
			}
		}
	}
}
