/*
 * Maps an FP_ANSWER row that ties an answer id to a placement id and loads or creates its
 * FpAnswerOption children. Options are matched through this row's own id, so the row needs an id
 * before options are read or created.
 */
package com.ge.s24.domain;

import com.mc.framework.db.Dao;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

import java.util.ArrayList;
import java.util.List;

@Table(name = "FP_ANSWER")
@Indexes({
@Index(name = "fp_answer_answer", columns = { "answer_id", "placement_id" })
})
public class FpAnswer extends AbstractAnswer {

	private static final long serialVersionUID = 1L;
	
	private Long answerId;
	private Long placementId;
	private boolean tmpPossible;

	@Override
	public List<AbstractAnswerOption> getOptions(boolean showDeleted) {
		// The deleted filter is appended only when showDeleted is false. For example, false gives
		// "... WHERE fp_answer_id = ? AND deleted = 0".
		String sql = "SELECT * FROM fp_answer_option WHERE fp_answer_id = ? ";
		sql += (showDeleted ? "" : "  AND deleted = 0 ");
		String[] params = { "" + getId() };
		List<FpAnswerOption> options = Dao.readObjects(FpAnswerOption.class, sql, params);
		// The list is copied because a List<FpAnswerOption> is not a List<AbstractAnswerOption> in
		// Java generics.
		return new ArrayList<AbstractAnswerOption>(options);
	}	
	
	@Override
	public AbstractAnswerOption createOption(long questionOptionId) {
		FpAnswerOption answerOption = new FpAnswerOption();
		// Links the new, unsaved option to this answer's id, so the option is found by the query
		// in getOptions once it is stored.
		answerOption.setAnswerId(getId());
		answerOption.setQuestionOptionId(questionOptionId);
		return answerOption;
	}	
	
	@Column(name = "ANSWER_ID", nullable = false, precision = 16)
	public Long getAnswerId() {
		return answerId;
	}
	
	@Column(name = "PLACEMENT_ID", nullable = false, precision = 16)
	public Long getPlacementId() {
		return placementId;
	}

	// The possible flag has no @Column on its getter, unlike the mapped getters. It is only set
	// and read in memory.
	public boolean isPossible() {
		return tmpPossible;
	}

	public void setAnswerId(Long answerId) {
		this.answerId = answerId;
	}
	
	public void setPlacementId(Long placementId) {
		this.placementId = placementId;
	}
	
	public void setPossible(boolean possible) {
		this.tmpPossible = possible;
	}
}
