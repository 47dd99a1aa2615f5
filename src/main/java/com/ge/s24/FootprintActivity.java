/*
 * Walks the user through four ClientMappingFragment choices in a fixed order: type, location,
 * implementation and quantity. Each one is stored in a field before the next screen is pushed on
 * the back stack. clientMappingSelected routes each callback by the tag the step was created with.
 * After the last step, validate checks the place and location, and createFootprint saves a
 * footprint for the place that runs from today to the end of the week, then the activity finishes.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ge.s24.domain.ClientMapping;
import com.ge.s24.domain.Footprint;
import com.ge.s24.util.AutoLogout;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;

/**
 * Activity für die Eingabe einer Footprint
 */
public class FootprintActivity extends AbstractClientMapping {

	/**
	 * These strings serve as the step tags given to ClientMappingFragment and as the keys in the
	 * saved-state bundle.
	 */
	public final String TYPE_MAPPING = "footprintTypeMapping";
	public final String LOCATION_MAPPING = "locationIdMapping";
	public final String IMPLEMENTATION_MAPPING = "optionIdMapping";
	public final String QUANTITY_MAPPING = "quantityIdMapping";

	private Long placeId;
	private Long clientId;

	private ClientMapping type;
	private ClientMapping location;
	private ClientMapping implementation;
	private ClientMapping quantity;

	private Toast toast;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Missing extras read as 0, not null.
		placeId = getIntent().getLongExtra("placeId", 0);
		clientId = getIntent().getLongExtra("clientId", 0);

		setContentView(R.layout.fragment_activity);

		if (savedInstanceState == null) {
			Fragment fragment = ClientMappingFragment.newInstance(clientId, TYPE_MAPPING, getString(R.string.choose_footprint_type), true);
			getSupportFragmentManager().beginTransaction().add(R.id.container, fragment).commit();
		} else {
			// After recreation, the fragment manager restores the current step, so only the
			// earlier choices are read back.
			type = (ClientMapping) savedInstanceState.getSerializable(TYPE_MAPPING);
			location = (ClientMapping) savedInstanceState.getSerializable(LOCATION_MAPPING);
			implementation = (ClientMapping) savedInstanceState.getSerializable(IMPLEMENTATION_MAPPING);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// the choices of the earlier steps, for the recreated screen
		outState.putSerializable(TYPE_MAPPING, type);
		outState.putSerializable(LOCATION_MAPPING, location);
		outState.putSerializable(IMPLEMENTATION_MAPPING, implementation);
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

	/**
	 * Each selection handler stores its choice and pushes the next step, so back returns to the
	 * previous choice.
	 */
	public void typeSelected(ClientMapping clientMapping) {
		this.type = clientMapping;
		Fragment fragment = ClientMappingFragment.newInstance(clientId, LOCATION_MAPPING, getString(R.string.choose_location), true);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	public void locationSelected(ClientMapping location) {
		this.location = location;
		Fragment fragment = ClientMappingFragment.newInstance(clientId, IMPLEMENTATION_MAPPING, getString(R.string.choose_implementation), true);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	public void implementationSelected(ClientMapping implementation) {
		this.implementation = implementation;
		Fragment fragment = ClientMappingFragment.newInstance(clientId, QUANTITY_MAPPING, getString(R.string.choose_quantity), true);
		getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit();
	}

	public void quantitySelected(ClientMapping quantity) {
		this.quantity = quantity;
		// The last step saves at once, with no further screen.
		footprintInput();
	}

	/**
	 * On success, the confirmation toast is shown with the activity's context just before finish,
	 * and it remains visible after the screen closes.
	 */
	private void footprintInput() {
		String errorMessage = validate();

		if (toast != null) {
			toast.cancel();
		}
		if (errorMessage != null) {
			showToast(errorMessage);
		} else {
			createFootprint();
			showToast(getString(R.string.footprint_created));
			finish();
		}
	}	


	// ---------------------------------------------------------------------------------------

	private void showToast(String msg) {
		toast = Toast.makeText(this, msg, Toast.LENGTH_LONG);
		toast.show();
	}

	/**
	 * Only the place and the location are required; the type, implementation and quantity may be
	 * missing.
	 */
	private String validate() {
		if (placeId == null) {
			return getString(R.string.error_no_place);
		}
		if (location == null) {
			return getString(R.string.error_no_location);
		}

		return null;
	}

	private void createFootprint() {
		Footprint footprint = new Footprint();
		footprint.setName("-");
		footprint.setActive(1);
		footprint.setPlaceId(placeId);
		// A step without a choice stores a null mapping id.
		footprint.setTypeMappingId(this.type != null ? this.type.getId() : null);
		footprint.setLocationMappingId(this.location != null ? this.location.getId() : null);
		footprint.setImplementationMappingId(this.implementation != null ? this.implementation.getId() : null);
		footprint.setQuantityMappingId(this.quantity != null ? this.quantity.getId() : null);
		DateTime dateTime = new DateTime();
		footprint.setActiveFrom(dateTime.truncateTime().getDate());
		// The footprint covers today up to the last day of the current week, as DateTime counts
		// weeks.
		footprint.setActiveTo(dateTime.gotoLastDayOfWeek().truncateTime().getDate());
		Dao.save(footprint);
	}

	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void clientMappingSelected(ClientMapping clientMapping, String backStackTag) {
		// Routes by the tag that the step's fragment was created with; an unknown tag is ignored.
		switch (backStackTag) {
		case TYPE_MAPPING:
			typeSelected(clientMapping);
			break;
		case LOCATION_MAPPING:
			locationSelected(clientMapping);
			break;
		case IMPLEMENTATION_MAPPING:
			implementationSelected(clientMapping);
			break;
		case QUANTITY_MAPPING:
			quantitySelected(clientMapping);
			break;
		default:
			break;
		}
	}

}
