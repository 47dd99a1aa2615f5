/*
 * Lists the logged-in user's flex mission assignments from the local database in a ListView, with
 * a SearchView that narrows the list by place and address words. showFlexAssignments builds the
 * query, binds the user name and swaps in a new cursor adapter. closeCursor releases the cursor of
 * whichever adapter is set, both on each reload and in onDestroy. A tapped row is read back by its
 * _id and handed to the hosting FlexMissionAssignmentActivity, which this fragment assumes as its
 * host.
 */
package com.ge.s24;

import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import com.ge.s24.domain.FlexMissionAssignment;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

public class FlexMissionAssignmentFragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {

	private ListView listView;

	public static Fragment newInstance() {
		return new FlexMissionAssignmentFragment();
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.flex_mission_assignment, container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated(View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		
		SearchView searchView = (SearchView) getView().findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(this);
		
		// Stored before the first load, because showFlexAssignments and closeCursor work on this
		// field.
		listView = (ListView) getView().findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		
		// First load is unfiltered.
		showFlexAssignments("");
	}
	

	@Override
	public void onDestroy() {
		closeCursor();
		super.onDestroy();
	}



	/**
	 * Builds one of two queries over the same joins: no filter for null or empty input, otherwise
	 * one filter group per word. Both end in GROUP BY fma.id.
	 */
	private void showFlexAssignments(String keyword) {

		String sql = "";
		if (keyword == null || keyword.isEmpty()) {
			// The _id alias is the column name CursorAdapter needs, and its value becomes the id
			// passed to onItemClick. Each shown column is wrapped in MAX because of the GROUP BY,
			// which folds the rows the joins repeat for one assignment (for example, several
			// matching contracts) into one.
			sql = 
					" SELECT  \n" +
					" fma.id _id,\n" +
					"   MAX(po.name) AS place_name, \n" +
					"  MAX(po.street) AS place_street, \n" +
					"  MAX(po.postcode) || ' ' || MAX(po.city) AS place_city, \n" +
					"  strftime('%d.%m.%Y', DATE(MAX(fma.active_from))) || ' - ' || strftime('%d.%m.%Y',DATE(MAX(fma.active_to))) AS flex_assignment_timeframe, \n" +
					"  MAX(s.name) AS service_name \n" +
					"  FROM users_global ug \n" +
					" JOIN users u  \n" +
					"   ON ug.id = u.users_global_id \n" +
					"  AND u.deleted = 0  \n" +
					" JOIN person p \n" +
					"   ON u.person_id = p.id \n" +
					"  AND p.deleted = 0 \n" +
					" JOIN contract c \n" +
					"   ON p.person_global_id = c.person_global_id \n" +
					"  AND c.deleted  = 0 \n" +
					"  AND c.fixed_wage = 1 \n" +
					" JOIN flex_mission_assignment fma  \n" +
					"   ON p.id = fma.person_id \n" +
					"  AND fma.deleted = 0 \n" +
					" JOIN flex_mission fm  \n" +
					"   ON fma.flex_mission_id = fm.id \n" +
					"  AND fm.deleted = 0 \n" +
					" JOIN place  pl \n" +
					"   ON fm.place_id = pl.id  \n" +
					"  AND pl.deleted = 0 \n" +
					" JOIN place_orga  po \n" +
					"   ON pl.place_orga_id = po.id  \n" +
					"  AND po.deleted = 0 \n" +
					" JOIN service s \n" +
					"   ON fm.service_id = s.id  \n" +
					"  AND s.deleted = 0 \n" +
					" WHERE ug.username = ? \n" +
					" ";
		}
		else{
			// The words are placed inside quoted SQL literals, so each single quote is doubled to
			// stay part of the text.
			keyword = keyword.replace("'", "''");
			// Split on single spaces: "Main 12" gives two words, while two spaces in a row give an
			// empty word whose LIKE '%%' matches any non-null value.
			String[] keywords = keyword.split(" ");
			sql = " SELECT  \n" +
					" fma.id _id,\n" +
					"   MAX(po.name) AS place_name, \n" +
					"  MAX(po.street) AS place_street, \n" +
					"  MAX(po.postcode) || ' ' || MAX(po.city) AS place_city, \n" +
					"  strftime('%d.%m.%Y', DATE(MAX(fma.active_from))) || ' - ' || strftime('%d.%m.%Y',DATE(MAX(fma.active_to))) AS flex_assignment_timeframe, \n" +
					"  MAX(s.name) AS service_name \n" +
					"  FROM users_global ug \n" +
					" JOIN users u  \n" +
					"   ON ug.id = u.users_global_id \n" +
					"  AND u.deleted = 0  \n" +
					" JOIN person p \n" +
					"   ON u.person_id = p.id \n" +
					"  AND p.deleted = 0 \n" +
					" JOIN contract c \n" +
					"   ON p.person_global_id = c.person_global_id \n" +
					"  AND c.deleted  = 0 \n" +
					"  AND c.fixed_wage = 1 \n" +
					" JOIN flex_mission_assignment fma  \n" +
					"   ON p.id = fma.person_id \n" +
					"  AND fma.deleted = 0 \n" +
					" JOIN flex_mission fm  \n" +
					"   ON fma.flex_mission_id = fm.id \n" +
					"  AND fm.deleted = 0 \n" +
					" JOIN place  pl \n" +
					"   ON fm.place_id = pl.id  \n" +
					"  AND pl.deleted = 0 \n" +
					" JOIN place_orga  po \n" +
					"   ON pl.place_orga_id = po.id  \n" +
					"  AND po.deleted = 0 \n" +
					" JOIN service s \n" +
					"   ON fm.service_id = s.id  \n" +
					"  AND s.deleted = 0 \n" +
					" WHERE ug.username = ? \n" +
					"   AND ( ";
			// Each word gets its own parenthesised OR over place name, place number, street,
			// postcode and city, and the groups are joined by AND. For "Main 12", a row must match
			// "Main" in one field and "12" in one field.
			for (int i = 0; i < keywords.length; i++) {
				if (i > 0)
					sql+=" AND ( ";
				else
					sql+=" ( ";
				sql+=
					"   \tpl.name LIKE '%" +keywords[i]+ "%'    OR pl.num LIKE '%" +keywords[i]+ "%' "
						+ "   OR po.street LIKE '%" +keywords[i]+ "%'    OR po.postcode LIKE '%" +keywords[i]+ "%'    OR po.city LIKE '%" +keywords[i]+ "%') ";
			}
			// Closes the "AND (" opened at the end of the base query.
			sql+= ") ";
		}
		sql += "GROUP BY fma.id ";
		Cursor cursor = Database.rawQuery(sql, McApplication.getLoginUser());
		SimpleCursorAdapter mAdapter = new SimpleCursorAdapter(getActivity(), R.layout.item_flex_mission_assignment, 
				cursor, 
				new String[] { 
						"place_name", 
						"place_street", 
						"place_city", 
						"service_name", 
						"flex_assignment_timeframe" }, 
				new int[] { 
						R.id.placeName, 
						R.id.placeStreet, 
						R.id.placeCity, 
						R.id.serviceName, 
						R.id.flexAssignmentTimeFrame }, 
				CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		// Must come before setAdapter, since closeCursor closes the cursor of the adapter still
		// set, which here is the old one.
		closeCursor();
		listView.setAdapter(mAdapter);
	}	


	public void closeCursor() {
		
		// Nothing to close before onViewCreated has found the list.
		if (listView == null) 
			return;
			
		ListAdapter listAdapter = listView.getAdapter();
		if (listAdapter != null && listAdapter instanceof CursorAdapter) {
			Cursor cursor = ((CursorAdapter)listAdapter).getCursor();
			cursor.close(); 
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is the row's _id, which is fma.id, so the assignment is read back by its primary
		// key.
		FlexMissionAssignment flexMissionAssignment = Dao.read(id, FlexMissionAssignment.class);
		if(flexMissionAssignment != null) {
			((FlexMissionAssignmentActivity)getActivity()).flexMissionAssignmentSelected(flexMissionAssignment);
		}
	}


	@Override
	public boolean onQueryTextSubmit(String keyword) {
		showFlexAssignments(keyword);
		return true;
	}


	@Override
	public boolean onQueryTextChange(String keyword) {
		// Only clearing the field reloads the full list. Other typing waits for submit, and
		// returning false leaves it to the SearchView's default handling.
		if (keyword != null  && keyword.isEmpty()) {
			showFlexAssignments("");
			return true;
		}
		return false;
	}

//-----------------------------------------------------------
	
}
