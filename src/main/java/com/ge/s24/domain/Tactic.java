/*
 * Maps the TACTIC table, with a required name and detail of up to 256 characters each, read and
 * written through plain accessors.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "TACTIC")
public class Tactic extends AbstractDomain
{
	private static final long	serialVersionUID	= 1L;
	private String				detail;
	private String				name;

	/**
	 * Both columns are non-nullable, so both fields need a value before a row is stored.
	 */
	@Column(length = 256, name = "DETAIL", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getDetail()
	{
		return detail;
	}

	@Column(length = 256, name = "NAME", nullable = false)
	@SuppressWarnings("checkstyle:designforextension")
	public String getName()
	{
		return name;
	}

	public void setDetail( String detail )
	{
		this.detail = detail;
	}

	public void setName( String name )
	{
		this.name = name;
	}
}
