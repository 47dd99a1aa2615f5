/*
 * Restricts the placement group list to mandatory placements by setting the DAO's only-mandatory
 * flag before any group or child is queried.
 */
package com.ge.s24.questionaire.placement;

import android.content.Context;

import com.ge.s24.dao.PlacementDao;
import com.ge.s24.domain.Serviceday;

public class MandatoryPlacementGroupAdapter extends PlacementGroupAdapter {

	public MandatoryPlacementGroupAdapter(Context context, Serviceday serviceday, long tourId, long serviceId) {
		super(context, new PlacementDao(serviceId, tourId, serviceday.getPlanDate()));
		placementDao.setOnlyMandatory(true);
	}

}
