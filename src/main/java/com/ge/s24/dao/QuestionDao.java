/*
 * Loads the one live question of the given questionnaire whose parent is the given question,
 * inlining both ids into the SQL and reading a single Question.
 */
package com.ge.s24.dao;

import com.ge.s24.domain.Question;
import com.mc.framework.db.Dao;

public class QuestionDao {

	public static Question getQuestionFromParentQuestion(final Question parentQuestion, final Long questionaireId) {
		final String questionaireIdString = String.valueOf(questionaireId);
		final long parentQuestionId = parentQuestion.getId();
		final String sql = "SELECT q.*" +
				"FROM question q " +
				"WHERE q.questionaire_id = " + questionaireIdString +
				"  AND q.question_id_parent = " + parentQuestionId +
				"  AND q.deleted = 0 ";
		return Dao.readObject(Question.class, sql);
	}
}
