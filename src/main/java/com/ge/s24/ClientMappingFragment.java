/*
 * Shows a searchable list of active, non-deleted client mapping rows for one client and virtual
 * table, and hands the picked row to the hosting activity. onCreate unpacks the arguments that
 * newInstance stored. onViewCreated wires the search box and list and loads every row. Each search
 * rebuilds the SQL in find and swaps in a new cursor adapter, closing the old cursor. Back goes to
 * the activity, while Next and list clicks both pass through getNext, which needs the host
 * activity to be an AbstractClientMapping.
 */
package com.ge.s24;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;
import androidx.cursoradapter.widget.SimpleCursorAdapter;
import androidx.fragment.app.Fragment;

import com.ge.s24.domain.ClientMapping;
import com.ge.s24.util.ClientMappingHelper;
import com.ge.s24.util.StringUtils;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

public class ClientMappingFragment extends Fragment implements SearchView.OnQueryTextListener, AdapterView.OnItemClickListener {
	private ListView listView;
	private Long clientId;
	private String virtualTable;
	protected MenuItem backButton;
	protected MenuItem nextButton;
	private String mapping;
	private String selectItem;
	private boolean mandatory;
	private int level;
	private String ioCustName;

	/**
	 * The shorter overloads pass null for the mapping prefix and ioCustName and 0 for level, so
	 * the optional filters in find stay off.
	 */
	public static Fragment newInstance(long clientId, String virtualTable, final String selectItem, final boolean mandatory) {
		return newInstance(clientId, virtualTable, selectItem, mandatory, null);
	}

	public static Fragment newInstance(long clientId, String virtualTable, final String selectItem, final boolean mandatory, final String mapping) {
		return newInstance(clientId, virtualTable, selectItem, mandatory, mapping, null, 0);
	}

	public static Fragment newInstance(long clientId, String virtualTable, final String selectItem, final boolean mandatory, final String mapping, String ioCustName, int level) {
		Bundle args = new Bundle();
		args.putSerializable("clientId", clientId);
		args.putSerializable("virtualTable", virtualTable);
		args.putSerializable("selectItem", selectItem);
		args.putSerializable("mandatory", mandatory);
		args.putSerializable("mapping", mapping);
		args.putSerializable("ioCustName", ioCustName);
		args.putSerializable("level", level);
		Fragment fragment = new ClientMappingFragment();
		fragment.setArguments(args);
		// Lets the fragment add its Back and Next items to the options menu.
		fragment.setHasOptionsMenu(true);
		return fragment;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		// Both items use id 0, so onOptionsItemSelected tells them apart by object identity, not
		// by id; order 0 versus 100 puts Back before Next.
		backButton = menu.add(0, 0, 0, R.string.back).setIcon(R.drawable.ic_action_navigation_previous_item);
		backButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		nextButton = menu.add(0, 0, 100, R.string.next).setIcon(R.drawable.ic_action_navigation_next_item);
		nextButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item == backButton) {
			getBack();
			return true;
		} else if (item == nextButton) {
			// Next without a list choice hands null to the activity as the selected mapping.
			getNext(null);
			return true;
		}
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// a recreated fragment does not keep the menu flag set in newInstance
		setHasOptionsMenu(true);
		clientId = (Long) getArguments().get("clientId");
		virtualTable = (String) getArguments().get("virtualTable");
		selectItem = (String) getArguments().get("selectItem");
		// These unboxing casts rely on newInstance always storing mandatory and level; a Bundle
		// without them would throw here.
		mandatory = (boolean) getArguments().get("mandatory");
		mapping = (String) getArguments().get("mapping");
		ioCustName = (String) getArguments().get("ioCustName");
		level = (int) getArguments().get("level");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.search_component, container, false);
		return v;
	}

	@Override
	public void onViewCreated(final View view, Bundle savedInstanceState) {
		super.onViewCreated(view, savedInstanceState);
		SearchView searchView = (SearchView) getView().findViewById(R.id.searchView);
		searchView.setOnQueryTextListener(this);
		// On first creation listView is still null, so this returns at once; on a rebuilt view it
		// closes the cursor of the adapter left from the earlier view.
		closeCursor();
		listView = (ListView) getView().findViewById(R.id.listView);
		listView.setOnItemClickListener(this);
		String text = getActivity().getString(R.string.please_choose_dynamic, selectItem);
		TextView textView = (TextView) getView().findViewById(R.id.chooseText);
		// Mandatory choices get an asterisk appended to the prompt.
		if (mandatory) {
			textView.setText(text + "*");
		} else {
			textView.setText(text);
		}
		// An empty search loads every row the fixed filters allow.
		find("");
	}

	@Override
	public void onDestroy() {
		closeCursor();
		super.onDestroy();
	}

	/**
	 * Doubles single quotes so the value can sit inside an SQL string literal; null stays null and
	 * would be concatenated as the text null.
	 */
	private static String escapeSql(String value) {
		return value == null ? null : value.replace("'", "''");
	}

	private void find(String search) {
		// CursorAdapter needs an _id column, so the row id is aliased; that id is what onItemClick
		// receives.
		String sql = "SELECT id _id,  name AS name" +
				" FROM client_mapping " +
				" WHERE deleted = 0 AND active = 1 AND client_id = " + clientId + " AND virtual_table = '" + escapeSql(virtualTable) + "' ";
		if (StringUtils.hasText(mapping)) {
			// Prefix match: a mapping of A1 keeps only rows whose mapping starts with A1.
			sql += " AND mapping LIKE '" + escapeSql(mapping) + "%' ";
		}

		if (ioCustName != null) {
			sql += ClientMappingHelper.getIoCustSql(clientId, ioCustName, level);
		}

		if (search != null && !search.isEmpty()) {
			sql += "  AND ( ";
			// Every space-separated word must occur in the name, case-insensitive. For example, ab
			// cd yields AND ( ( LOWER(name) LIKE '%ab%') AND ( LOWER(name) LIKE '%cd%') ). Two
			// spaces in a row give an empty word, whose LIKE '%%' matches every name.
			String[] parts = search.split(" ");
			for(int i=0; i<parts.length; i++) {
				String suche = parts[i].replace("'", "''");
				if (i > 0) {
					sql += " AND ( ";
				} else {
					sql += " ( ";
				}
				sql += "   LOWER(name) LIKE '%" + suche.toLowerCase() + "%') ";
			}
			sql += ") ";
		}
		SQLiteCursor c = Database.rawQuery(sql + " ORDER BY LOWER(name)");
		SimpleCursorAdapter.ViewBinder VIEW_BINDER = new SimpleCursorAdapter.ViewBinder() {

			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex) {
				if (columnIndex == 4) {
					int visible = cursor.getInt(columnIndex);
					if (visible == 1) view.setBackgroundColor(Color.parseColor("#DFE7FF"));
					else view.setBackgroundColor(Color.TRANSPARENT);
					return true;
				}
				return false;
			}
		};

		SimpleCursorAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_client_mapping, c, new String[]{"name"},
				new int[]{R.id.name}, CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER);
		adapter.setViewBinder(VIEW_BINDER);
		// This runs before setAdapter, so it closes the cursor of the adapter being replaced, not
		// the new one.
		closeCursor();
		listView.setAdapter(adapter);
	}

	public void closeCursor() {
		if (listView == null) {
			return;
		}
		// Only a cursor adapter owns a cursor to close.
		ListAdapter adapter = listView.getAdapter();
		if (adapter != null && adapter instanceof CursorAdapter) {
			((CursorAdapter) adapter).getCursor().close();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String query) {
		find(query);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText) {
		// Only clearing the box reloads the list; other edits return false and wait for a submit.
		if (newText != null && newText.isEmpty()) {
			find("");
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The id is the clicked row's _id, the client_mapping id, read back as a full
		// ClientMapping.
		getNext(Dao.read(id, ClientMapping.class));
	}

	private void getNext(ClientMapping clientMapping) {
		((AbstractClientMapping)getActivity()).clientMappingSelected(clientMapping, virtualTable);
	}

	private void getBack() {
		getActivity().onBackPressed();
	}
}
