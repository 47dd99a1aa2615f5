package com.ge.s24.questionaire.article.pathHandler;

import androidx.collection.LongSparseArray;

import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.util.PathHandler;

import java.util.List;

/**
 * Walks the question path of one article over answers that are already loaded, keyed by their
 * question. A question without an answer ends the walk.
 */
public class ArticleCachedPathHandler extends PathHandler {

	private LongSparseArray<AlAnswer> answers = new LongSparseArray<AlAnswer>();

	public ArticleCachedPathHandler(List<AlAnswer> answers, List<Question> questions) {
		for (AlAnswer answer : answers) {
			this.answers.put(answer.getQuestionId(), answer);
		}
		// init reads the first question, so an empty questionnaire is not walked at all.
		if (!questions.isEmpty()) {
			init(questions);
		}
	}

	/**
	 * One table row: rowData[i] is the cell of questions.get(i). Cells without a stored answer
	 * have id 0 and null values, so the walk passes them but they do not mark the row as started.
	 */
	public ArticleCachedPathHandler(AlAnswer[] rowData, List<Question> questions) {
		for (int i = 0; i < rowData.length; i++) {
			answers.put(questions.get(i).getId(), rowData[i]);
		}
		if (!questions.isEmpty()) {
			init(questions);
		}
	}

	@Override
	protected AbstractAnswer getAnswer(Question question) {
		return answers.get(question.getId());
	}

	@Override
	protected void possible(Question question, AbstractAnswer answer) {
		super.possible(question, answer);
		((AlAnswer) answer).setPossible(true);
		// A cell without a stored answer gets its position on the path, so it opens the question
		// at the right sort order.
		if (answer.getId() == 0) {
			answer.setSortOrder(sortOrder);
		}
	}
}
