/*
 * Supplies the quantity mapping key and field, and filters its options by the mappings of both the
 * location_select and the option_select parent answers.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.businessLogic.PlacementMapping;
import com.ge.s24.domain.QuestionOption;

import java.util.List;

public class PlacementQuantitySelectHandler extends ClientMappingSelectHandler {

	@Override
	protected String getClientMappingKey() {
		return PlacementMapping.QUANTITY_MAPPING.getKey();
	}
	
	@Override
	protected String getClientMappingField(){
		return PlacementMapping.QUANTITY_MAPPING.getField();
	}
	
	@Override
	protected List<QuestionOption> getClientMappingOptions() {
		return getQuestionOptions(getClientMappingKey(), null, this.getMappingFromParentAnswers());
	}
	
	private String getMappingFromParentAnswers(){
		// Joins the two parent mappings with ";", so values "A" and "B" give the filter "A;B".
		return this.getMappingFromParentAnswer(QuestionType.location_select) + ";" + this.getMappingFromParentAnswer(QuestionType.option_select);
	}

}
