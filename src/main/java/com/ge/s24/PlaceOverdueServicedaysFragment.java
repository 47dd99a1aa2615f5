package com.ge.s24;

import android.os.Bundle;
import android.view.View;

import java.util.Collections;
import java.util.Date;
import java.util.List;

/**
 * Shows the overdue service days of a place.
 * 
 */
public class PlaceOverdueServicedaysFragment extends PlaceServicedaysFragment {

	/**
	 * Builds new instance for the given parameters.
	 * 
	 * @param date
	 * @param placeOGId
	 * @return new instance
	 */
	public static PlaceOverdueServicedaysFragment newInstance(Date date, Long placeOGId) {

		PlaceOverdueServicedaysFragment result = new PlaceOverdueServicedaysFragment();

		Bundle arguments = new Bundle();
		arguments.putSerializable("date", date);
		arguments.putLong("placeOGId", placeOGId);

		result.setArguments(arguments);

		return result;
	}

	/** Loads the overdue visits of the place. */
	@Override
	protected void loadVisits() {

		// Visits are sorted with their natural ordering before replacing the adapter contents.
		List<Visit> data = Visit.readOverdueVisits(date, placeOGId);
		Collections.sort(data);

		visitAdapter.clear();
		visitAdapter.addAll(data);
	}

	/**
	 * Hides info button.
	 * 
	 */
	@Override
	public void onStart() {

		super.onStart();

		// The place info button is hidden here but still occupies its layout space.
		getView().findViewById(R.id.placeInfoButton).setVisibility(View.INVISIBLE);
	}
}
