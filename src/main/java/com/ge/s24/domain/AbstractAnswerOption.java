/*
 * Base for the option rows chosen in an answer: the question option id is a shared required
 * column, while each subclass maps answerId onto its own link column.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;

public abstract class AbstractAnswerOption extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Long questionOptionId;

    @Column(name = "QUESTION_OPTION_ID", nullable = false, precision = 16)
    public Long getQuestionOptionId() {
        return questionOptionId;
    }

    public void setQuestionOptionId(Long questionOptionId) {
        this.questionOptionId = questionOptionId;
    }

    public abstract Long getAnswerId();

    public abstract void setAnswerId(Long answerId);

}
