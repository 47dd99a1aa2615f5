/*
 * Supplies the implementation mapping key and field, and filters its options by the mapping string
 * that getMappingFromParentAnswer returns for the location_select question.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.businessLogic.PlacementMapping;
import com.ge.s24.domain.QuestionOption;

import java.util.List;

public class PlacementOptionSelectHandler extends ClientMappingSelectHandler {

	@Override
	protected String getClientMappingKey() {
		return PlacementMapping.IMPLEMENTATION_MAPPING.getKey();
	}
	
	@Override
	protected String getClientMappingField(){
		return PlacementMapping.IMPLEMENTATION_MAPPING.getField();
	}

	@Override
	protected List<QuestionOption> getClientMappingOptions() {
		return getQuestionOptions(getClientMappingKey(), null, this.getMappingFromParentAnswer(QuestionType.location_select));
	}

}
