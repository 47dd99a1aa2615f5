/*
 * Walks a questionnaire path from the first question, following each answer to the next question,
 * and tallies whether the answered path is complete. Subclasses supply answers through getAnswer
 * and start the walk with init. Each visited question moves from notPossible to possible and its
 * answer is collected, while checkDoneInternal updates the counters that isDone, isIncomplete and
 * areArticleValid read afterwards.
 */
package com.ge.s24.util;

import androidx.collection.LongSparseArray;

import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.handler.QuestionType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public abstract class PathHandler {

	protected int sortOrder;
	private LongSparseArray<Question> questions;

	protected HashSet<Question> possible = new HashSet<Question>();
	protected HashSet<Question> notPossible = new HashSet<Question>();
	protected List<AbstractAnswer> possibleAnswers = new ArrayList<AbstractAnswer>();
	
	/**
	 * Stays true only while every visited mandatory question is done and every yes/no question has
	 * a 0 or 1 answer.
	 */
	private boolean done = true; 
	/**
	 * Set when the walk stops at an unanswered question or meets an answer with a non-zero id;
	 * cleared if the walk then reaches the end of the path while still done.
	 */
	private boolean incomplete = false; 
	private int countAnswers = 0; 
	private int countMandatoryAnswerd = 0; 
	private int countMandatory = 0;
	private int countEmptyAnswers = 0;

	/**
	 * Needs a non-empty list, since the walk starts at its first element.
	 */
	protected void init(List<Question> questions) {
		countMandatoryAnswerd = 0;
		countAnswers = 0;
		this.questions = new LongSparseArray<Question>(questions.size());
		for (Question question : questions) {
			this.questions.append(question.getId(), question);
			this.notPossible.add(question);
		}
		checkPath(questions.get(0));
	}

	protected Question getQuestion(Long questionId) {
		if (questionId == null) return null;
		return questions.get(questionId);
	}

	protected abstract AbstractAnswer getAnswer(Question question);

	/**
	 * Recursion depth equals the path length; a null or unknown next id ends the path.
	 */
	protected void checkPath(Question question) {
		if (question == null) {
			if (incomplete && done) {
				incomplete = false;
			}
			return;
		}
		AbstractAnswer answer = getAnswer(question);
		if (answer == null) {
			incomplete = true;
			return;
		}
		possible(question, answer);
		done = done && checkDoneInternal(question, answer);
		if (answer.getId() != 0) {
			incomplete = true;
		}
		sortOrder++;

		// Yes/no questions branch on the integer part of the numeric answer: 1.0 follows
		// questionIdTrue, 0.0 follows questionIdFalse, anything else, such as null or 2, stops
		// with done false.
		if (question.getType().equals(QuestionType.bool.name()) || question.getType().equals(QuestionType.confirm_bool.name())) {
			Double value = answer.getNumValue();
			
			if (value != null && value.intValue() == 1) {
				checkPath(getQuestion(question.getQuestionIdTrue()));
				return;
			}
			
			if (value != null && value.intValue() == 0) {
				checkPath(getQuestion(question.getQuestionIdFalse()));
				return;
			}
			
			done = false;
		} else {
			checkPath(getQuestion(question.getQuestionIdTrue()));
		}
	}

	/**
	 * Optional questions always pass; mandatory ones need a non-deleted answer, a numeric value
	 * for numeric types, a numeric value of null or 1 for pictures, and a non-empty char value
	 * (whitespace counts) for text-like types.
	 */
	public static boolean checkDone(Question question, AbstractAnswer answer) {
		if (!question.isMandatory()) return true;

		boolean isDone = true;
		isDone &= answer != null;
		isDone = isDone && !answer.isDeleted();
		isDone = isDone && (!(question.getType().equals(QuestionType.number.name()) || question.getType().equals(QuestionType.bool.name()) || question.getType().equals(QuestionType.stock.name()) || question.getType().equals(QuestionType.existence.name()) || question.getType().equals(QuestionType.confirm_bool.name())) || answer.getNumValue() != null);
		isDone = isDone && (!question.getType().equals(QuestionType.picture.name()) || answer.getNumValue() == null || answer.getNumValue().intValue() == 1);
		isDone = isDone && (!question.getType().equals(QuestionType.multiple_choice.name()) && !question.getType().equals(QuestionType.text.name()) && !question.getType().equals(QuestionType.select.name()) && !question.getType().equals(QuestionType.facing.name()) && !question.getType().equals(QuestionType.reason_select.name()) && !question.getType().equals(QuestionType.date.name()) && !question.getType().equals(QuestionType.time.name()) || answer.getCharValue() != null && (!answer.getCharValue().isEmpty() || !answer.getCharValue().trim().equalsIgnoreCase("")));

		return isDone;
	}

	/**
	 * Same rules as checkDone plus counting; a non-deleted optional answer counts as answered if
	 * it holds a numeric value of a numeric type, or else a non-empty char value, otherwise as
	 * empty; a picture whose numeric value is set and not 1 is not counted.
	 */
	public boolean checkDoneInternal(Question question, AbstractAnswer answer) {
		boolean isDone = true;

		if (question.isMandatory()) {
			countMandatory++;

			isDone = true;
			isDone &= answer != null;
			isDone = isDone && !answer.isDeleted();
			isDone = isDone && (!(question.getType().equals(QuestionType.number.name()) || question.getType().equals(QuestionType.bool.name()) || question.getType().equals(QuestionType.stock.name()) || question.getType().equals(QuestionType.existence.name()) || question.getType().equals(QuestionType.confirm_bool.name())) || answer.getNumValue() != null);
			isDone = isDone && (!question.getType().equals(QuestionType.picture.name()) || answer.getNumValue() == null || answer.getNumValue().intValue() == 1);
			isDone = isDone && (!question.getType().equals(QuestionType.multiple_choice.name()) && !question.getType().equals(QuestionType.text.name()) && !question.getType().equals(QuestionType.select.name()) && !question.getType().equals(QuestionType.facing.name()) && !question.getType().equals(QuestionType.reason_select.name()) && !question.getType().equals(QuestionType.date.name()) && !question.getType().equals(QuestionType.time.name()) || answer.getCharValue() != null && (!answer.getCharValue().isEmpty() || !answer.getCharValue().trim().equalsIgnoreCase("")));

			if (isDone) {
				countMandatoryAnswerd++;
				countAnswers++;
			} else {
				countEmptyAnswers++;
			}
		} else {
			if (answer != null && !answer.isDeleted()) {
				if ((question.getType().equals(QuestionType.number.name()) || question.getType().equals(QuestionType.bool.name()) || question.getType().equals(QuestionType.stock.name()) || question.getType().equals(QuestionType.existence.name()) || question.getType().equals(QuestionType.confirm_bool.name())) && answer.getNumValue() != null ) {
					countAnswers++;
				} else if (!question.getType().equals(QuestionType.picture.name()) || answer.getNumValue() == null || answer.getNumValue().intValue() == 1) {
					if( answer.getCharValue() != null && (!answer.getCharValue().isEmpty() || !answer.getCharValue().trim().equalsIgnoreCase(""))) {
						countAnswers++;
					} else {
						countEmptyAnswers++;
					}
				}
			}
		}
		return isDone;
	}

	public boolean isPossible(Question question) {
		return possible.contains(question);
	}

	protected void possible(Question question, AbstractAnswer answer) {
		notPossible.remove(question);
		possible.add(question);
		possibleAnswers.add(answer);
	}

	/**
	 * Example: 2 mandatory, 2 done and 3 answers give true; 0 counted answers give false.
	 */
	public boolean areArticleValid() {
		return countMandatory == countMandatoryAnswerd && countAnswers > 0;
	}

	public int getSortOrder() {
		return sortOrder;
	}

	public boolean isDone() {
		if(countMandatory == countMandatoryAnswerd && countAnswers > 0) {
			return done;
		} else {
			return false;
		}
	}

	public boolean isIncomplete() {
		if(countMandatory == countMandatoryAnswerd && countAnswers > 0) {
			return false;
		} else {
			return incomplete;
		}
	}
}
