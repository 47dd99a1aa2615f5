/*
 * Contract between question handlers and the activity hosting a questionnaire. Through it,
 * handlers fetch or create answers, read the service day and questionnaire, use the back stack,
 * report success, ask for a step after the last question, and end the flow.
 */
package com.ge.s24.questionaire;

import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.handler.BackEntry;
import com.ge.s24.questionaire.handler.QuestionaireStep;

import java.util.ArrayList;

public interface QuestionaireActivity {

	public void finishQuestionaire();
	
	public void finishQuestionaire(String navTitle);
	
	public void finishQuestionaire(boolean back);
	
	/**
	 * In the shown activities this returns a stored answer, or a new unsaved one, with deleted
	 * cleared.
	 */
	public AbstractAnswer getAnswer(Question question, int sortOrder);

	
	public ArrayList<BackEntry> getAnswerStack();
	
	public void setQuestionaireSuccess(Integer status);
	
	public Serviceday getServiceday();
	
	public QuestionaireStep getPostQuestionaireStep();

	public String getQuestionaireTitle();
	
	public Questionaire getQuestionaire();

	/**
	 * Receives the changed answer. The placement activity soft-deletes the answers that follow it,
	 * while the additional-expenditure activity ignores the call.
	 */
	public void onAnswerTreeHasChanged(AbstractAnswer tree);
	
}
