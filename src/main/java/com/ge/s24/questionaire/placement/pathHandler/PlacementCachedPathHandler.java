package com.ge.s24.questionaire.placement.pathHandler;

import androidx.collection.LongSparseArray;

import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.util.PathHandler;

import java.util.List;

/**
 * Walks the question path of one placement over answers that are already loaded, keyed by their
 * question. A question without an answer ends the walk.
 */
public class PlacementCachedPathHandler extends PathHandler {

	private LongSparseArray<FpAnswer> answers = new LongSparseArray<FpAnswer>();

	public PlacementCachedPathHandler(List<FpAnswer> answers, List<Question> questions) {
		for (FpAnswer answer : answers) {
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
	public PlacementCachedPathHandler(FpAnswer[] rowData, List<Question> questions) {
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
		((FpAnswer) answer).setPossible(true);
		// A cell without a stored answer gets its position on the path, so it opens the question
		// at the right sort order.
		if (answer.getId() == 0) {
			answer.setSortOrder(sortOrder);
		}
	}
}
