/*
 * Hosts a three-step flow for planning an ad hoc visit inside one container. The place fragment
 * comes first, placeOrgaSelected swaps in the service fragment, and servicesSelected swaps in the
 * input fragment with the stored place and services. Each swap goes on the back stack, so back
 * navigation returns to the previous step. The chosen place survives recreation through the saved
 * state bundle. isAdhocVisitAllowed is a static check that needs no activity instance.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.domain.PlaceOrga;
import com.ge.s24.domain.Service;
import com.ge.s24.util.AutoLogout;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.util.List;

public class AdhocActivity extends FragmentActivity {
	List<Service> services;
	PlaceOrga placeOrga;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.fragment_activity);
		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// Only the first creation adds the start fragment, because on recreation the fragment
		// manager restores the fragments itself and only the place field has to be read back.
		if (savedInstanceState == null) {
			getSupportFragmentManager().beginTransaction().add(R.id.container, AdhocPlaceFragment.newInstance()).commit();
		} else {
			placeOrga = (PlaceOrga) savedInstanceState.getSerializable("placeOrga");
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the chosen place is needed again when the services are chosen on the recreated screen
		outState.putSerializable("placeOrga", placeOrga);
	}

	/**
	 * True as soon as one row matches: the logged-in user's global role appears as a substring of
	 * some active service's adhoc_roles, the user has a non-deleted fixed-wage contract, and the
	 * service's client has a non-deleted place.
	 */
	public static boolean isAdhocVisitAllowed() {
		String sql = " SELECT * \n" + " FROM users_global ug \n" + " JOIN users u  \n" + "   ON ug.id = u.users_global_id \n" + "  AND u.deleted = 0  \n" + " JOIN person p \n"
				+ "   ON u.person_id = p.id \n" + "  AND p.deleted = 0 \n" + " JOIN contract c \n" + "   ON p.person_global_id = c.person_global_id \n" + "  AND c.deleted  = 0 \n"
				+ "  AND c.fixed_wage = 1 \n" + " JOIN service s  \n" + "   ON s.adhoc_roles LIKE '%' ||  ug.role  || '%' \n" + "  AND s.deleted = 0 \n" + "  AND s.active = 1 \n"
				+ " JOIN place  \n" + "   ON s.client_id = place.client_id  \n" + "  AND place.deleted = 0 \n" + " where ug.username = ? \n " ;
		String adhoc = Database.rawQueryFirstValue(sql, McApplication.getLoginUser());

		return adhoc != null;
	}

	@Override
	protected void onPause() {
		AutoLogout.setLastActive();
		super.onPause();
	}

	@Override
	protected void onResume() {
		AutoLogout.check(getBaseContext());
		super.onResume();
	}


	public void servicesSelected(List<Service> services) {
		this.services = services;
		getSupportFragmentManager().beginTransaction().replace(R.id.container, AdhocInputFragment.newInstance(placeOrga, services)).addToBackStack(null).commit();
	}

	public void placeOrgaSelected(PlaceOrga placeOrga) {
		// A null place means nothing was picked, so the flow steps back instead of advancing.
		if(placeOrga == null) {
			onBackPressed();
			return;
		}
		this.placeOrga = placeOrga;
		getSupportFragmentManager().beginTransaction().replace(R.id.container, AdhocServiceFragment.newInstance(placeOrga)).addToBackStack(null).commit();

	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if(item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

}
