/*
 * Holds the value columns shared by every answer subclass: a text, numeric or timestamp value plus
 * details, the question being answered and a sort order. Subclasses supply their own option table
 * through getOptions and createOption. copyTo and reset work only on the shared values.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;
import java.util.List;

public abstract class AbstractAnswer extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private String charValue;
    private String details;
    private Double numValue;
    private Long questionId;
    private Integer sortOrder;
    private Date timestampValue;

    /**
     * Copies only the six fields declared here; the id and the other AbstractDomain state of copy
     * stay as they were.
     */
    public void copyTo(AbstractAnswer copy) {
        copy.questionId = this.questionId;
        copy.charValue = this.charValue;
        copy.numValue = this.numValue;
        copy.sortOrder = this.sortOrder;
        copy.timestampValue = this.timestampValue;
        copy.details = this.details;
    }

    /** Clears the answer values and details. */
    public void reset() {
        setNumValue(null);
        setCharValue(null);
        setTimestampValue(null);
        setDetails(null);
    }

    @Column(length = 600, name = "CHAR_VALUE")
    public String getCharValue() {
        return charValue;
    }

    @Column(length = 1000, name = "DETAILS")
    public String getDetails() {
        return details;
    }

    /**
     * Precision 17 with scale 3 allows three decimal places.
     */
    @Column(name = "NUM_VALUE", precision = 17, scale = 3)
    public Double getNumValue() {
        return numValue;
    }

    @Column(name = "QUESTION_ID", nullable = false, precision = 16)
    public Long getQuestionId() {
        return questionId;
    }

    @Column(name = "SORT_ORDER", precision = 5)
    public Integer getSortOrder() {
        return sortOrder;
    }

    @Column(name = "TIMESTAMP_VALUE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getTimestampValue() {
        return timestampValue;
    }

    public void setCharValue(String charValue) {
        this.charValue = charValue;
    }

    public void setDetails(String details) {
        this.details = details;
    }

    public void setNumValue(Double numValue) {
        this.numValue = numValue;
    }

    public void setQuestionId(Long questionId) {
        this.questionId = questionId;
    }

    public void setSortOrder(Integer sortOrder) {
        this.sortOrder = sortOrder;
    }

    public void setTimestampValue(Date timestampValue) {
        this.timestampValue = timestampValue;
    }

    /**
     * includingDeleted decides whether option rows marked deleted are returned.
     */
    public abstract List<AbstractAnswerOption> getOptions(boolean includingDeleted);

    public abstract AbstractAnswerOption createOption(long questionOptionId);

}
