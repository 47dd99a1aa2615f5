/*
 * Maps one row of USERS_GLOBAL_NOTICED, recording that a global user noticed something of a given
 * type for a referenced id, and when. The type is stored as text but can also be read and written
 * as the nested enum. Validation is turned off by an empty override.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "USERS_GLOBAL_NOTICED")
public class UsersGlobalNoticed extends AbstractDomain
{
	/**
	 * Values are stored by name; the longest, ENDING_TRIAL_PERIOD, has 19 characters and fits the
	 * 20-character TYPE column.
	 */
	public enum Type
	{
		ENDING_TRIAL_PERIOD, ENDING_CONTRACT, ABSENCE, CONFIRM_WAGE, MESSAGE_ARCHIVE, AGENCY_REL_NOTICED
	}

	private static final long	serialVersionUID	= 1L;

	private Date				noticedStamp;
	/**
	 * A primitive long, so an unset value is 0 rather than null.
	 */
	private long				referenceId;
	private String				type;
	private Long				usersGlobalId;

	public Type getTypeEnum()
	{
		// Enum.valueOf throws IllegalArgumentException when the stored text matches no constant,
		// for example after a rename.
		return type == null ? null : Type.valueOf( type );
	}

	public void setTypeEnum( Type type )
	{
		// Passing null throws a NullPointerException; to clear the type, use setType(null)
		// instead.
		this.type = type.name();
	}

	@Column(length = 7, name = "NOTICED_STAMP")
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.TIMESTAMP)
	public Date getNoticedStamp()
	{
		return noticedStamp;
	}

	@Column(precision = 16, scale = 0, name = "REFERENCE_ID", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public long getReferenceId()
	{
		return referenceId;
	}

	@Column(length = 20, name = "TYPE", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getType()
	{
		return type;
	}

	@Column(precision = 16, name = "USERS_GLOBAL_ID", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getUsersGlobalId()
	{
		return usersGlobalId;
	}

	public void setNoticedStamp( Date noticedStamp )
	{
		this.noticedStamp = noticedStamp;
	}

	public void setReferenceId( long referenceId )
	{
		this.referenceId = referenceId;
	}

	public void setType( String type )
	{
		this.type = type;
	}

	public void setUsersGlobalId( Long usersGlobalId )
	{
		this.usersGlobalId = usersGlobalId;
	}

	/**
	 * An empty body means this type skips any checks the base class would otherwise run.
	 */
	@Override
	public void validateDomain()
	{
	}
}
