/*
 * Maps one ANSWER_OPTION row and adds the link to the owning answer on top of the abstract option.
 * Answer.createOption sets this link, and Answer.getOptions reads rows back by it with help from
 * the answer_id index.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Table(name="ANSWER_OPTION")
@Indexes({
    @Index(name="ANSWER_OPTION_answer", columns="answer_id")
})
public class AnswerOption extends AbstractAnswerOption {
    private static final long serialVersionUID = 1L;
    
    private Long answerId;
    
    @Override
    @Column(name="ANSWER_ID",nullable=false,precision=16)
    public Long getAnswerId() {
        return answerId;
    }
    
    @Override
    public void setAnswerId(Long answerId) {
        this.answerId = answerId;
    }
}
