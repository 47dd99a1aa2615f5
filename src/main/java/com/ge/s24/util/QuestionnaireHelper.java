package com.ge.s24.util;

import com.ge.s24.Application;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.mc.framework.db.Database;

public class QuestionnaireHelper
{
	/**
	 * A linked parent question (reason, location or option select) got a new value. The options of
	 * its child questions are filtered by the parent's mapping, so the child answers of the same
	 * placement no longer fit and are soft-deleted.
	 */
	public static void changeLinkedQuestions(AbstractQuestionHandler handler, AbstractAnswer changedParent)
	{
		FpAnswer parent = (FpAnswer) changedParent;
		String[] childTypes = getChildTypes(QuestionType.valueOf(handler.getQuestion().getType()));
		if (childTypes.length == 0)
		{
			return;
		}

		StringBuilder typeParams = new StringBuilder();
		Object[] params = new Object[4 + childTypes.length];
		params[0] = Application.getModStamp();
		params[1] = Application.getLoginUser();
		params[2] = parent.getAnswerId();
		params[3] = parent.getPlacementId();
		for (int i = 0; i < childTypes.length; i++)
		{
			typeParams.append(i == 0 ? "?" : ", ?");
			params[4 + i] = childTypes[i];
		}

		String sql = "UPDATE fp_answer SET deleted = 1, "
				+ "	   mod_stamp = ?, "
				+ "	   mod_user = ? "
				+ "WHERE answer_id = ? "
				+ "  AND placement_id = ? "
				+ "  AND deleted = 0 "
				+ "  AND question_id IN (SELECT id FROM question WHERE type IN (" + typeParams + "))";
		Database.getDatabase().execSQL(sql, params);
	}

	/**
	 * The linked child question types whose options depend on the given parent type (see the
	 * parent answers read by the Placement*SelectHandler classes).
	 */
	private static String[] getChildTypes(QuestionType parentType)
	{
		switch (parentType)
		{
			case reason_select:
				return new String[] { QuestionType.reason_detail_select.name() };
			case location_select:
				return new String[] { QuestionType.option_select.name(), QuestionType.quantity_select.name() };
			case option_select:
				return new String[] { QuestionType.quantity_select.name() };
			default:
				return new String[0];
		}
	}
}
