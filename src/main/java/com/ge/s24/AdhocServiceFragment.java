/*
 * Lets the user choose one or more services for an ad hoc order at a given place organisation,
 * which arrives serialized in the fragment arguments. Each time the fragment resumes, it queries
 * the services the logged-in user may create ad hoc for that organisation's clients and refills a
 * multiple-choice list. The save action in the options menu collects the checked rows, reads each
 * service afresh by id and hands a non-empty list to the hosting AdhocActivity.
 */
package com.ge.s24;

import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ge.s24.domain.PlaceOrga;
import com.ge.s24.domain.Service;
import com.mc.framework.McApplication;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;

import java.util.ArrayList;
import java.util.List;

/**
 * Fragment für die Auswahl der Dienstleistung für Adhoc-Auftragsanlegung
 */
public class AdhocServiceFragment extends Fragment {

	/** Arrayadapter für Dienstleistungen */
	CustomViewListAdapter<Service> serviceAdapter = new CustomViewListAdapter<Service>()
	{
		// Uses the platform's multiple-choice row, so the list's checked state is shown as a check
		// mark.
		@Override
		public View createView(ViewGroup parent, Service type)
		{
			return getLayoutInflater(parent).inflate(android.R.layout.simple_list_item_multiple_choice, parent, false);
		}

		@Override
		public void fillView(View view, Service service)
		{
			TextView text = (TextView) view.findViewById(android.R.id.text1);
			text.setText(service.getName());
		}
	};
	/** ListView zur Anzeige der Dienstleistungen */
	ListView lv;
	/** Menüeintrag für das Speichern */
	MenuItem saveItem;
	/** Die Objektorganisation für die Anlegung */
	PlaceOrga placeOrga;

	/**
	 * Erzeugt eine neue Instanz
	 *
	 * @param placeOrga
	 *            Die von der Adhoc-Auftragsanlegung zugrundeliegende Objektorganisation
	 *
	 * @return eine neue Instanz
	 */
	public static Fragment newInstance(PlaceOrga placeOrga)
	{
		Bundle args = new Bundle();
		// The key must match the one read back in onCreate.
		args.putSerializable("placeOrga", placeOrga);
		Fragment fragment = new AdhocServiceFragment();
		fragment.setArguments(args);
		fragment.setHasOptionsMenu(true);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// a recreated fragment does not keep the menu flag set in newInstance
		setHasOptionsMenu(true);
		Bundle args = getArguments();
		// Arguments survive recreation, so the organisation is restored from them on every create;
		// onResume needs it non-null.
		placeOrga = (PlaceOrga)args.get("placeOrga");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View rootView = inflater.inflate(R.layout.adhoc_service, container, false);
		lv = (ListView) rootView.findViewById(R.id.listView);
		// Multiple choice makes getCheckedItemPositions track every row the user ticks.
		lv.setChoiceMode( ListView.CHOICE_MODE_MULTIPLE );
		return rootView;
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater)
	{
		super.onCreateOptionsMenu(menu, inflater);
		saveItem = menu.add( getString(R.string.save));
		saveItem.setIcon( R.drawable.ic_action_ok);
		saveItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT );
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		// The item is matched by identity with the one created in onCreateOptionsMenu.
		if( item == saveItem )
		{
			AdhocActivity mainActivity = (AdhocActivity) getActivity();
			SparseBooleanArray checked = lv.getCheckedItemPositions();
			List<Service> serviceList = new ArrayList<Service>();
			// The sparse array can also hold positions whose value is false after a row was
			// unticked, so each value is checked.
			for( int i=0; i<checked.size(); i++ )
			{
				if( checked.valueAt( i ) )
				{
					int position = checked.keyAt( i );
					Service service = serviceAdapter.getItem( position );
					// The list rows come from a query returning only id, combined name and client
					// id, so each checked service is reloaded by id; one that no longer reads back
					// is left out.
					service =  Dao.read(service.getId(), Service.class );
					if( service != null )
					{
						serviceList.add( service );
					}
				}
			}
			// With nothing selected the action returns false and the screen stays as it is.
			if( serviceList.size() > 0 )
			{
				mainActivity.servicesSelected( serviceList );
				return true;
			}
			return false;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onResume()
	{
		super.onResume();
		// The organisation id is bound as text to the first placeholder, the login user name to
		// the second.
		String[] params = new String[] { placeOrga.getId()+"", McApplication.getLoginUser() };
		// A service is offered when its adhoc_roles text contains the user's role and its client
		// matches a place of the organisation; each service is listed once even when several
		// such places match.
		String sql = " SELECT DISTINCT s.id, cg.name || ' / ' || s.name AS name, s.client_id "
				+ " FROM users_global ug "
				+ " JOIN place p1 on p1.place_orga_id = ? "
				+ " JOIN service s "
				+ "   ON s.adhoc_roles LIKE '%' ||  ug.role  || '%' "
				+ "  AND p1.client_id = s.client_id "
				+ "   AND s.deleted = 0 "
				+ "  AND s.active = 1 "
				+ " JOIN CLIENT c "
				+ "   ON s.CLIENT_ID = c.id "
				+ " JOIN CLIENT_GLOBAL cg "
				+ "   ON c.CLIENT_GLOBAL_ID = cg.ID "
				+ " WHERE ug.username = ? "
				+ " ORDER BY cg.name || ' / ' || s.name  "
				+ " ";
		List<Service> services = Dao.readObjects(Service.class, sql, params);
		// Clearing first keeps repeated resumes from appending the same services twice.
		serviceAdapter.clear();
		serviceAdapter.addAll( services );
		lv.setAdapter(serviceAdapter);
	}
}
