/*
 * Lets the user pick a place organisation for an ad hoc order. When the view is created it lists
 * every organisation that owns at least one undeleted place, and each submitted search rebuilds
 * the SQL query and swaps in a new cursor adapter. For area and regional managers the list is
 * limited to organisations assigned to the user's ids or to absent users they currently stand in
 * for, and rows reached only through such a substitution are tinted. Tapping a row reads the
 * organisation by its id and passes it to the hosting AdhocActivity, so the fragment must live in
 * that activity.
 */
package com.ge.s24;

import android.database.Cursor;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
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

import com.ge.s24.domain.PlaceOrga;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

/**
 * Fragment für die Auswahl der Objektorganisation für Adhoc-Auftragsanlegung
 */
public class AdhocPlaceFragment extends Fragment implements SearchView.OnQueryTextListener,
		AdapterView.OnItemClickListener {

	/** ListView mit Objektorganisationen */
	private ListView listView;

	/**
	 * Liefert eine neue Instanz
     *
	 * @return neue Instanz
	 */
	public static Fragment newInstance() {
		return new AdhocPlaceFragment();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.adhoc_place, container, false);
		return rootView;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onViewCreated( View view, Bundle savedInstance )
	{
		super.onViewCreated( view, savedInstance );
		SearchView sv = (SearchView) getView().findViewById(R.id.searchView);
		sv.setOnQueryTextListener(this);
		listView = (ListView) getView().findViewById(R.id.listView);
		listView.setOnItemClickListener(this);

		// An empty term loads the unfiltered list at once, before anything is typed.
		find("");
	}

	@Override
	public void onDestroy()
	{
		// Releases the cursor of the adapter still attached to the list.
		closeCursor();
		super.onDestroy();
	}

	/**
	 * Sucht nach Objektorganisationen anhand des angegebenen Suchbegriffs
	 *
	 * @param search
	 *            Suchbegriff
	 */
	private void find(String search)
	{
		String userfilter = "";
		// For roles other than ROLE_AM and ROLE_RM no row is marked as a substitute and no user
		// filter is added.
		String substitute = " 0 ";
		String groupby = " GROUP BY po.ID ";
		if( "ROLE_AM".equals( Application.getUserRole() ) || "ROLE_RM".equals( Application.getUserRole() ) )
		{
			StringBuilder sb = new StringBuilder();
			sb.append( " AND (" );
			if( "ROLE_AM".equals( Application.getUserRole() ) )
			{
				sb.append( " po.users_id_am IN (" + Application.getUsersIds() + ")" );
				// A substitution counts when today's date at midnight, compared as text, lies
				// between active_from and active_to.
				sb.append( " OR po.users_id_am IN ( SELECT us.absent_users_id "
						+ " 	FROM users_substitute us "
						+ " 	WHERE date('now')||' 00:00:00' BETWEEN us.active_from "
						+ " 	 AND us.active_to "
						+ " 	  AND us.deleted = 0 )" );
				// Yields 0 when the organisation's manager is one of the user's own ids and 1 when
				// it was matched only through a substitution; MAX is needed because the query
				// groups by organisation.
				substitute = "CASE WHEN MAX(po.users_id_am) IN (" + Application.getUsersIds()
						+ ") THEN 0 ELSE 1 END ";
			}
			else if( "ROLE_RM".equals( Application.getUserRole() ) )
			{
				sb.append( " po.users_id_rm IN (" + Application.getUsersIds() + ")" );
				sb.append( " OR po.users_id_rm IN ( SELECT us.absent_users_id "
						+ " 	FROM users_substitute us "
						+ " 	WHERE date('now')||' 00:00:00' BETWEEN us.active_from "
						+ " 	 AND us.active_to "
						+ " 	  AND us.deleted = 0 )" );
				substitute = "CASE WHEN MAX(po.users_id_rm) IN (" + Application.getUsersIds()
						+ ") THEN 0 ELSE 1 END ";
			}
			sb.append( ")" );
			userfilter = sb.toString();
		}

		// The user filter is appended to the join condition, so it lands before the WHERE clause;
		// grouping by po.ID folds an organisation with several places into one row.
		String sql = "SELECT po.ID _id, " + " MAX(po.NAME) AS place_name, "
				+ " MAX(po.street) AS place_street, " + " MAX(po.postcode) || ' ' || MAX(po.city) AS place_city, " + " "
				+ substitute + " substitute "
				+ "FROM place p "
				+ "JOIN place_orga po " + "  ON p.place_orga_id = po.id " + "    AND po.deleted = 0 " + userfilter
				+ "WHERE p.deleted = 0";

		if( search != null && !search.isEmpty() )
		{
			sql += "  AND ( ";
			String[] searches = search.split(" ");
			for( int i = 0; i < searches.length; i++ )
			{
                // Single quotes are doubled because the word is inlined into the SQL text.
                String s = searches[i].replace( "'", "''" );
				// Each space-separated word must match at least one of the five columns, and all
				// words must match: "Main 12" needs a column containing "Main" and a column
				// containing "12". Two consecutive spaces give an empty word, whose LIKE '%%'
				// matches any non-null value.
				sql += i > 0 ? " AND ( " : " ( ";
				sql += "   	p.name LIKE '%" + s + "%' " + "   OR p.num LIKE '%" + s + "%' "
						+ "   OR po.street LIKE '%"
						+ s + "%' " + "   OR po.postcode LIKE '%" + s + "%' " + "   OR po.city LIKE '%" + s + "%') ";
			}
			sql += ") ";
		}
		sql += groupby;
		sql += " ORDER BY " + ("MAX(po.postcode)");

		SQLiteCursor cursor = Database.rawQuery(sql);

		SimpleCursorAdapter.ViewBinder viewBinder = new SimpleCursorAdapter.ViewBinder()
		{
			@Override
			public boolean setViewValue(View view, Cursor cursor, int columnIndex)
			{
				// Column 4 is the substitute flag, bound to the row layout; the other columns fall
				// through to the default text binding.
				if( columnIndex == 4 ) // Hintergrundfarbe
				{
					int sub = cursor.getInt(columnIndex);
					if( sub == 1 )
					{
						view.setBackgroundColor(Color.parseColor("#DFE7FF")); // helles Blau
					}
					else
					{
						view.setBackgroundColor(0);
					}
					return true;
				}
				return false;
			}
		};

		// Flag 2 is CursorAdapter.FLAG_REGISTER_CONTENT_OBSERVER.
		ListAdapter adapter = new SimpleCursorAdapter(getActivity(), R.layout.item_place, cursor, new String[] {
				"place_name", "place_street", "place_city", "substitute" }, new int[] { R.id.placeName, R.id.placeStreet,
				R.id.placeCity, R.id.layout }, 2);
		((SimpleCursorAdapter) adapter).setViewBinder(viewBinder);
		// The old adapter's cursor is closed before the new adapter replaces it, since afterwards
		// the list no longer holds a reference to it.
		closeCursor();
		listView.setAdapter(adapter);
	}

	/**
	 * Schließt den Cursor
	 */
	public void closeCursor()
	{
		// Before onViewCreated the list does not exist, so there is no cursor to close.
		if( listView == null )
		{
			return;
		}
		ListAdapter a = listView.getAdapter();
		if( a != null && a instanceof CursorAdapter )
		{
			Cursor c = ((CursorAdapter) a).getCursor();
			c.close();
		}
	}

	@Override
	public boolean onQueryTextSubmit(String newText)
	{
		find(newText);
		return true;
	}

	@Override
	public boolean onQueryTextChange(String newText)
	{
		// Typing does not search; only clearing the field reloads the full list, and a search runs
		// on submit.
		if( newText == null || !newText.isEmpty() )
		{
			return false;
		}
		find("");
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view, final int position, long id)
	{
		// The row id is the _id column, which is the organisation id, not a place id.
		PlaceOrga po = Dao.read(id, PlaceOrga.class);
		if( po != null )
		{
			((AdhocActivity) getActivity()).placeOrgaSelected(po);
		}
	}

}
