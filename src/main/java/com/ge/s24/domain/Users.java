/*
 * Maps one row of USERS, which links a global user record to an organisation and, optionally, a
 * client and a person, for a date-bounded active period. The getter annotations define the
 * columns, and the setters assign values unchanged.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "USERS")
public class Users extends AbstractDomain
{
	private static final long	serialVersionUID	= 1L;
	/**
	 * Both active dates are required and stored as dates only, so any time of day in the Date is
	 * not kept.
	 */
	private Date				activeFrom;
	private Date				activeTo;
	/**
	 * Client and person ids are nullable, unlike organisation and global user ids.
	 */
	private Long				clientId;
	private Long				organisationId;
	private Long				personId;
	/**
	 * Holds the id of the matching USERS_GLOBAL row.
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

	@Column(precision = 16, name = "CLIENT_ID")
	@SuppressWarnings("checkstyle:designforextension")
	public Long getClientId()
	{
		return clientId;
	}

	@Column(precision = 16, name = "ORGANISATION_ID", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public Long getOrganisationId()
	{
		return organisationId;
	}

	@Column(precision = 16, name = "PERSON_ID")
	@SuppressWarnings({ "checkstyle:designforextension", "checkstyle:javadocmethod" })
	public Long getPersonId()
	{
		return personId;
	}

	@Column(precision = 16, name = "USERS_GLOBAL_ID", nullable = false)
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

	public void setClientId( Long clientId )
	{
		this.clientId = clientId;
	}

	public void setOrganisationId( Long organisationId )
	{
		this.organisationId = organisationId;
	}

	public void setPersonId( Long personId )
	{
		this.personId = personId;
	}

	/**
	 * The parameter name differs from the field name, but it sets usersGlobalId all the same.
	 */
	public void setUsersGlobalId( Long globalId )
	{
		this.usersGlobalId = globalId;
	}
}
