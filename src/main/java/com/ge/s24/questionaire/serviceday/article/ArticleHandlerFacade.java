/*
 * Gives article handlers the current answer and its parsed answer details.
 */
package com.ge.s24.questionaire.serviceday.article;

import com.ge.s24.domain.Answer;

public interface ArticleHandlerFacade {

    public AnswerDetails getAnswerDetails();

    public Answer getAnswer();
}
