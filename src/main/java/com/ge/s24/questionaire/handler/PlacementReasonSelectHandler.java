/*
 * Replaces only the mapping key with the reason-type key and leaves the field and the option
 * lookup to ClientMappingSelectHandler.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.businessLogic.PlacementMapping;

public class PlacementReasonSelectHandler extends ClientMappingSelectHandler{

	@Override
	protected String getClientMappingKey() {
		return PlacementMapping.REASON_TYPE_MAPPING.getKey();
	}

}
