/*
 * Maps a PAYMENT row for an organisation over an active date range, with a creation time, an
 * optional return time, an optional agency data link and a text status. Column metadata is read
 * from the getters, and the setters only assign.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "PAYMENT")
public class Payment extends AbstractDomain {
	
	private static final long serialVersionUID = 1L;

	/**
	 * The range bounds are DATE and required, so a payment always covers whole days.
	 */
	private Date activeFrom;
	private Date activeTo;
	/**
	 * Optional 16-digit reference. Unlike organisationId, it may stay null.
	 */
	private Long agencyDataId;
	private Date createDate;
	private Long organisationId;
	private Date returnDate;
	private String status;

	@Column(name = "ACTIVE_FROM", nullable = false)
	@Temporal(TemporalType.DATE)
	public Date getActiveFrom() {
		return activeFrom;
	}

	@Column(name = "ACTIVE_TO", nullable = false)
	@Temporal(TemporalType.DATE)
	public Date getActiveTo() {
		return activeTo;
	}

	@Column(name = "AGENCY_DATA_ID", precision = 16)
	public Long getAgencyDataId() {
		return agencyDataId;
	}
	
	/**
	 * The creation time is TIMESTAMP and required, so it keeps the time of day. The return time
	 * uses the same type but stays null until it is set.
	 */
	@Column(name = "CREATE_DATE", nullable = false)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getCreateDate() {
		return createDate;
	}
	
	@Column(name = "ORGANISATION_ID", nullable = false, precision = 16)
	public Long getOrganisationId() {
		return organisationId;
	}
	
	@Column(name = "RETURN_DATE", nullable = true)
	@Temporal(TemporalType.TIMESTAMP)
	public Date getReturnDate() {
		return returnDate;
	}
	
	/**
	 * The status is free text of up to 30 characters. No set of allowed values is enforced in this
	 * class.
	 */
	@Column(name = "STATUS", nullable = false, length = 30)
	public String getStatus() {
		return status;
	}

	public void setActiveFrom(Date activeFrom) {
		this.activeFrom = activeFrom;
	}

	public void setActiveTo(Date activeTo) {
		this.activeTo = activeTo;
	}

	public void setAgencyDataId(Long agencyDataId) {
		this.agencyDataId = agencyDataId;
	}

	public void setCreateDate(Date createDate) {
		this.createDate = createDate;
	}

	public void setOrganisationId(Long organisationId) {
		this.organisationId = organisationId;
	}

	public void setReturnDate(Date returnDate) {
		this.returnDate = returnDate;
	}

	public void setStatus(String status) {
		this.status = status;
	}
}
