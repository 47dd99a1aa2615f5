/*
 * Stores one answer per article, linked to a parent answer row, and keeps its chosen options in
 * al_answer_option. The composite index on answer_id and article_id serves lookups by parent
 * answer and article. The abstract option methods are implemented by querying and creating
 * AlAnswerOption rows keyed by this answer's id.
 */
package com.ge.s24.domain;

import com.mc.framework.db.Dao;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

import java.util.ArrayList;
import java.util.List;

@Indexes(@Index(columns = { "answer_id", "article_id" }, name = "al_answer_answer"))
@Table(name = "AL_ANSWER")
public class AlAnswer extends AbstractAnswer {

    private static final long serialVersionUID = 1L;

    private Long answerId;
    private Long articleId;

    // Carries a possible flag that has no @Column getter, unlike the mapped answerId and
    // articleId.
    private boolean tmpPossible;

    @Override
    public List<AbstractAnswerOption> getOptions(boolean includeDeleted) {
        // The deleted filter is appended only when includeDeleted is false; the answer id is bound
        // as text.
        final String SQL = "SELECT * FROM al_answer_option WHERE al_answer_id = ? " + (includeDeleted ? "" : "  AND deleted = 0 ");
        // The rows are copied into a new list typed to the base option class, matching the
        // abstract signature.
        return new ArrayList<AbstractAnswerOption>(Dao.readObjects(AlAnswerOption.class, SQL, getId() + ""));
    }

    @Override
    public AbstractAnswerOption createOption(long questionOptionId) {
        AlAnswerOption option = new AlAnswerOption();
        // The option is linked to this answer's current id and is returned unsaved.
        option.setAnswerId(getId());
        option.setQuestionOptionId(questionOptionId);
        return option;
    }

    @Column(name = "ANSWER_ID", nullable = false, precision = 16)
    public Long getAnswerId() {
        return answerId;
    }

    @Column(name = "ARTICLE_ID", nullable = false, precision = 16)
    public Long getArticleId() {
        return articleId;
    }

    public boolean isPossible() {
        return tmpPossible;
    }

    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }

    public void setArticleId(Long articleId) {
        this.articleId = articleId;
    }

    public void setPossible(boolean possible) {
        tmpPossible = possible;
    }

}
