/*
 * Holds an answer option stored in ZA_ANSWER_OPTION, keeping one parent-answer id that the generic
 * getAnswerId/setAnswerId pair from AbstractAnswerOption and the table-specific
 * getZaAnswerId/setZaAnswerId pair both read and write, each getter mapped to ZA_ANSWER_ID.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Indexes(@Index(columns = "za_answer_id",name = "ZA_ANSWER_OPTION_answer"))
@Table(name = "ZA_ANSWER_OPTION")
public class ZaAnswerOption extends AbstractAnswerOption {

    private static final long serialVersionUID = 1L;
    /**
     * Both setters write this field, so a value set through either pair is returned by both
     * getters.
     */
    private Long zaAnswerId;

    @Column(name = "ZA_ANSWER_ID", nullable = false, precision = 16)
    @Override
    public Long getAnswerId() {
        return zaAnswerId;
    }

    @Column(name = "ZA_ANSWER_ID", nullable = false, precision = 16)
    public Long getZaAnswerId() {
        return zaAnswerId;
    }

    @Override
    public void setAnswerId(Long zaAnswerId) {
        this.zaAnswerId = zaAnswerId;
    }

    public void setZaAnswerId(Long zaAnswerId) {
        this.zaAnswerId = zaAnswerId;
    }
}
