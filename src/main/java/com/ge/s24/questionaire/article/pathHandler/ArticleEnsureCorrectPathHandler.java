package com.ge.s24.questionaire.article.pathHandler;

import androidx.collection.LongSparseArray;

import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.util.PathHandler;
import com.mc.framework.db.Dao;

import java.util.List;

/**
 * Brings the stored answers of one article in line with its question path after a single answer
 * was edited: answers whose question is no longer on the path are soft-deleted, and the answers
 * on the path get their sort order in walk order.
 */
public class ArticleEnsureCorrectPathHandler extends PathHandler {

	private LongSparseArray<AlAnswer> answers = new LongSparseArray<AlAnswer>();

	public ArticleEnsureCorrectPathHandler(long articleId, long answerId, List<Question> questions) {
		List<AlAnswer> stored = Dao.readObjects(AlAnswer.class,
				"SELECT * FROM al_answer "
				+ "WHERE answer_id = ? "
				+ "  AND article_id = ? "
				+ "  AND deleted = 0 "
				+ "ORDER BY sort_order ", answerId + "", articleId + "");
		for (AlAnswer answer : stored) {
			answers.put(answer.getQuestionId(), answer);
		}
		if (questions.isEmpty()) {
			return;
		}
		init(questions);

		// Dao.save and Dao.delete stamp mod_stamp and mod_user.
		for (AlAnswer answer : stored) {
			if (notPossible.contains(getQuestion(answer.getQuestionId()))) {
				Dao.delete(answer);
			}
		}
		for (int i = 0; i < possibleAnswers.size(); i++) {
			AbstractAnswer answer = possibleAnswers.get(i);
			if (answer.getSortOrder() == null || answer.getSortOrder() != i) {
				answer.setSortOrder(i);
				Dao.save(answer);
			}
		}
	}

	@Override
	protected AbstractAnswer getAnswer(Question question) {
		return answers.get(question.getId());
	}
}
