/*
 * Maps an option row of an AL_ANSWER through its AL_ANSWER_ID column, which is indexed for lookups
 * and deletes by that column.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Indexes(@Index(columns = "al_answer_id", name = "AL_ANSWER_OPTION_answer"))
@Table(name = "AL_ANSWER_OPTION")
public class AlAnswerOption extends AbstractAnswerOption {

    private static final long serialVersionUID = 1L;

    private Long alAnswerId;

    @Override
    public Long getAnswerId() {
        return getAlAnswerId();
    }

    @Override
    public void setAnswerId(Long answerId) {
        setAlAnswerId(answerId);
    }

    @Column(name = "AL_ANSWER_ID", nullable = false, precision = 16)
    public Long getAlAnswerId() {
        return alAnswerId;
    }

    public void setAlAnswerId(Long alAnswerId) {
        this.alAnswerId = alAnswerId;
    }

}
