/*
 * Maps one row of USERS_SUBSTITUTE: a required pair of user ids, one for the absent user and one
 * for the substitute, valid over a required date-only range. It is read and written only through
 * plain accessors.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "USERS_SUBSTITUTE")
public class UsersSubstitute extends AbstractDomain
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * absentUsersId and substituteUsersId are separate columns; swapping them reverses who stands
	 * in for whom.
	 */
	private Long				absentUsersId;
	/**
	 * The range is stored as dates only, so the time of day in these Dates is dropped on save.
	 */
	private Date				activeFrom;
	private Date				activeTo;
	private Long				substituteUsersId;

	@Column(precision = 16, name = "ABSENT_USERS_ID", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getAbsentUsersId()
	{
		return absentUsersId;
	}

	@Column(name = "ACTIVE_FROM", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.DATE)
	public Date getActiveFrom()
	{
		return activeFrom;
	}

	@Column(name = "ACTIVE_TO", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.DATE)
	public Date getActiveTo()
	{
		return activeTo;
	}

	@Column(name = "SUBSTITUTE_USERS_ID", nullable = false, precision = 16)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getSubstituteUsersId()
	{
		return substituteUsersId;
	}

	public void setAbsentUsersId( Long absentUsersId )
	{
		this.absentUsersId = absentUsersId;
	}

	public void setActiveFrom( Date activeFrom )
	{
		this.activeFrom = activeFrom;
	}

	public void setActiveTo( Date activeTo )
	{
		this.activeTo = activeTo;
	}

	public void setSubstituteUsersId( Long substituteUsersId )
	{
		this.substituteUsersId = substituteUsersId;
	}
}
