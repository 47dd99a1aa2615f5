/*
 * Maps one row of USERS_GLOBAL, holding login and identity data: username, password text, role,
 * names, email, an optional short abbreviation, a date-only active period and an optional next
 * password change date. Settings are kept as an opaque byte array. All fields pass through plain
 * getters and setters, and the getter annotations declare each column's length and nullability.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "USERS_GLOBAL")
public class UsersGlobal extends AbstractDomain
{
	private static final long	serialVersionUID	= 1L;
	private String				abbreviation;
	private Date				activeFrom;
	private Date				activeTo;
	private String				email;
	private String				firstname;
	private String				lastname;
	private Date				nextPasswordChange;
	/**
	 * The column allows up to 200 characters; the value is stored exactly as the setter receives
	 * it.
	 */
	private String				password;
	private String				role;
	/**
	 * The getter returns this same array, not a copy, so changing the returned bytes changes the
	 * entity.
	 */
	private byte[]				settingsObject;
	private String				username;

	/**
	 * Optional, with at most 4 characters.
	 */
	@Column(length = 4, name = "ABBREVIATION")
	@SuppressWarnings("checkstyle:designforextension")
	public String getAbbreviation()
	{
		return abbreviation;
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

	@Column(length = 100, name = "EMAIL", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getEmail()
	{
		return email;
	}

	@Column(length = 50, name = "FIRSTNAME", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getFirstname()
	{
		return firstname;
	}

	@Column(length = 50, name = "LASTNAME", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getLastname()
	{
		return lastname;
	}

	/**
	 * Nullable and date-only; null means no change date is set.
	 */
	@Column(name = "NEXT_PASSWORD_CHANGE")
	@SuppressWarnings("checkstyle:designforextension")
	@Temporal(value = TemporalType.DATE)
	public Date getNextPasswordChange()
	{
		return nextPasswordChange;
	}

	@Column(length = 200, name = "PASSWORD", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getPassword()
	{
		return password;
	}

	/**
	 * Kept as free text of up to 40 characters; nothing here checks it against a fixed set of
	 * roles.
	 */
	@Column(length = 40, name = "ROLE", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getRole()
	{
		return role;
	}

	@Column(name = "SETTINGS_OBJECT")
	@SuppressWarnings("checkstyle:designforextension")
	public byte[] getSettingsObject()
	{
		return settingsObject;
	}

	@Column(length = 100, name = "USERNAME", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getUsername()
	{
		return username;
	}

	public void setAbbreviation( String abbreviation )
	{
		this.abbreviation = abbreviation;
	}

	public void setActiveFrom( Date activeFrom )
	{
		this.activeFrom = activeFrom;
	}

	public void setActiveTo( Date activeTo )
	{
		this.activeTo = activeTo;
	}

	public void setEmail( String email )
	{
		this.email = email;
	}

	public void setFirstname( String firstname )
	{
		this.firstname = firstname;
	}

	public void setLastname( String lastname )
	{
		this.lastname = lastname;
	}

	public void setNextPasswordChange( Date nextPasswordChange )
	{
		this.nextPasswordChange = nextPasswordChange;
	}

	public void setPassword( String password )
	{
		this.password = password;
	}

	public void setRole( String role )
	{
		this.role = role;
	}

	public void setSettingsObject( byte[] settingsObject )
	{
		this.settingsObject = settingsObject;
	}

	public void setUsername( String username )
	{
		this.username = username;
	}

}
