/*
 * Supplies the location mapping key and field, and lists options by that key with no parent answer
 * and an empty mapping string, so the choices do not depend on any earlier answer.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.businessLogic.PlacementMapping;
import com.ge.s24.domain.QuestionOption;

import java.util.List;

public class PlacementLocationSelectHandler extends ClientMappingSelectHandler {

  
	@Override
	protected String getClientMappingKey() {
		return PlacementMapping.LOCATION_MAPPING.getKey();
	}
	
	@Override
	protected String getClientMappingField(){
		return PlacementMapping.LOCATION_MAPPING.getField();
	}

	@Override
	protected List<QuestionOption> getClientMappingOptions() {
		return getQuestionOptions(this.getClientMappingKey(), null, "");
	}
	
	
}
