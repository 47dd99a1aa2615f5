/*
 * Maps an FP_ANSWER_OPTION row and routes the generic answer-id accessors to its own FP_ANSWER_ID
 * column.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Table(name = "FP_ANSWER_OPTION")
@Indexes({
	@Index(name = "FP_ANSWER_OPTION_answer", columns = "fp_answer_id")
	})
public class FpAnswerOption extends AbstractAnswerOption {
	
	private static final long serialVersionUID = 1L;

	private Long fpAnswerId;

	// Both overrides delegate to fpAnswerId, so code that works on AbstractAnswerOption reads and
	// writes the same column that FpAnswer.getOptions filters on.
	@Override
	public Long getAnswerId() {
		return getFpAnswerId();
	}
	
	@Override
	public void setAnswerId(Long answerId) {
		setFpAnswerId(answerId);
	}
	
	@Column(name = "FP_ANSWER_ID", nullable = false, precision = 16)
	public Long getFpAnswerId() {
		return fpAnswerId;
	}

	public void setFpAnswerId(Long fpAnswerId) {
		this.fpAnswerId = fpAnswerId;
	}
}
