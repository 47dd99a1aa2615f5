/*
 * An answer type mapped to ZA_ANSWER that adds a required serviceday id to the inherited answer
 * fields.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

import java.util.List;

/**
 * The index on serviceday_id supports loading all answers of one serviceday.
 */
@Table(name = "ZA_ANSWER")
@Indexes(value = { @Index(name = "za_answer_serviceday", columns="serviceday_id") })
public class ZaAnswer extends AbstractAnswer
{
	private Long servicedayId;

	@Override
	public AbstractAnswerOption createOption( long questionId )
	{
		return null;
	}

	@Override
	public List<AbstractAnswerOption> getOptions( boolean includeShortInputs )
	{
		return null;
	}

	@Column(name = "SERVICEDAY_ID", precision = 16, nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getServicedayId()
	{
		return servicedayId;
	}

	public void setServicedayId( Long servicedayId )
	{
		this.servicedayId = servicedayId;
	}
}
