/*
 * Maps one row of USERS_GLOBAL_DISABLE_CHECKIN: a date-only range attached to a global user id,
 * with optional info text of up to 250 characters. Unlike most domain classes, it replaces the
 * inherited validation hook with an empty one.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "USERS_GLOBAL_DISABLE_CHECKIN")
public class UsersGlobalDisableCheckin extends AbstractDomain
{
	private static final long	serialVersionUID	= 1L;

	/**
	 * Both dates are required columns and keep only the date part.
	 */
	private Date				activeFrom;
	private Date				activeTo;
	private String				info;
	/**
	 * Holds the id of the USERS_GLOBAL row this range belongs to.
	 */
	private Long				usersGlobalId;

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

	@Column(name = "INFO", length = 250)
	@SuppressWarnings({ "checkstyle:designforextension", "checkstyle:javadocmethod" })
	public String getInfo()
	{
		return info;
	}

	@Column(name = "USERS_GLOBAL_ID", nullable = false, precision = 16)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getUsersGlobalId()
	{
		return usersGlobalId;
	}

	public void setActiveFrom( Date activeFrom )
	{
		this.activeFrom = activeFrom;
	}

	public void setActiveTo( Date activeTo )
	{
		this.activeTo = activeTo;
	}

	public void setInfo( String info )
	{
		this.info = info;
	}

	public void setUsersGlobalId( Long usersGlobalId )
	{
		this.usersGlobalId = usersGlobalId;
	}

	/**
	 * Because the body is empty, none of the inherited checks run through this hook, even for the
	 * columns marked non-nullable.
	 */
	@Override
	public void validateDomain()
	{
		// dont validate before save
	}
}
