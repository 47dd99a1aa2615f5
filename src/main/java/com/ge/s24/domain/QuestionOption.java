/*
 * Holds one row of QUESTION_OPTION, which is one named choice of a question together with its sort
 * position. The index on question_id matches the lookup that Question.getQuestionOptions runs.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Table(name = "QUESTION_OPTION")
@Indexes({ @Index(columns = { "question_id" }, name = "QUESTION_OPTION_question") })
public class QuestionOption extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private String name;

	private Long questionId;

	private Integer sortOrder;

	@Column(name = "NAME", length = 150, nullable = false)
	public String getName() {
		return name;
	}

	@Column(name = "QUESTION_ID", nullable = false, precision = 16)
	public Long getQuestionId() {
		return questionId;
	}

	// Allows up to four digits. Question.getQuestionOptions does not sort by it, so ordering is
	// left to the caller.
	@Column(name = "SORT_ORDER", nullable = false, precision = 4)
	public Integer getSortOrder() {
		return sortOrder;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setQuestionId(Long questionId) {
		this.questionId = questionId;
	}

	public void setSortOrder(Integer sortOrder) {
		this.sortOrder = sortOrder;
	}

	@Override
	public String toString() {
		return name;
	}

}
