/*
 * Switches the reason handler to the reason-detail mapping key and looks up options by that key
 * together with the FpAnswer of the reason_select question; the mapping field still comes from the
 * base class.
 */
package com.ge.s24.questionaire.handler;

import com.ge.s24.businessLogic.PlacementMapping;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.QuestionOption;

import java.util.List;

public class PlacementReasonDetailSelectHandler  extends PlacementReasonSelectHandler {


	@Override
	protected String getClientMappingKey() {
		return PlacementMapping.REASON_DETAIL_MAPPING.getKey();
	}
	
	
	@Override
	protected List<QuestionOption> getClientMappingOptions() {
		FpAnswer parentAnswer = getParentAnswer(QuestionType.reason_select.name());
	  return this.getQuestionOptions(getClientMappingKey(), parentAnswer);
	}

}
