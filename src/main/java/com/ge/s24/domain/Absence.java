/*
 * Maps one row of the ABSENCE table onto the framework's AbstractDomain base, with the column
 * annotations placed on the getters rather than on the fields. The absence type, both active dates
 * and the person global id are declared not nullable. The date columns are declared with
 * TemporalType.DATE.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "ABSENCE")
public class Absence extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private String absenceType;
	private Date activeFrom;
	private Date activeTo;
	private Long cancelByUsersId;
	private String cancelReason;
	private Integer confirmed;
	private Date createdOn;
	private Long personGlobalId;
	private Date sapExportDate;

	@Column(length = 50, name = "ABSENCE_TYPE", nullable = false)
	public String getAbsenceType() {
		return absenceType;
	}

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

	/**
	 * Nullable with precision 16, unlike PERSON_GLOBAL_ID, which is required.
	 */
	@Column(name = "CANCEL_BY_USERS_ID", precision = 16)
	public Long getCancelByUsersId() {
		return cancelByUsersId;
	}

	@Column(length = 250, name = "CANCEL_REASON")
	public String getCancelReason() {
		return cancelReason;
	}

	/**
	 * An Integer of precision 1 that may be null, since this column is not declared not nullable.
	 */
	@Column(name = "CONFIRMED", precision = 1)
	public Integer getConfirmed() {
		return confirmed;
	}

	@Column(name = "CREATED_ON")
	@Temporal(TemporalType.DATE)
	public Date getCreatedOn() {
		return createdOn;
	}

	@Column(name = "PERSON_GLOBAL_ID", nullable = false, precision = 16)
	public Long getPersonGlobalId() {
		return personGlobalId;
	}

	@Column(name = "SAP_EXPORT_DATE")
	@Temporal(TemporalType.DATE)
	public Date getSapExportDate() {
		return sapExportDate;
	}

	public void setAbsenceType(String absenceType) {
		this.absenceType = absenceType;
	}

	public void setActiveFrom(Date activeFrom) {
		this.activeFrom = activeFrom;
	}

	public void setActiveTo(Date activeTo) {
		this.activeTo = activeTo;
	}

	public void setCancelByUsersId(Long cancelByUsersId) {
		this.cancelByUsersId = cancelByUsersId;
	}

	public void setCancelReason(String cancelReason) {
		this.cancelReason = cancelReason;
	}

	public void setConfirmed(Integer confirmed) {
		this.confirmed = confirmed;
	}

	public void setCreatedOn(Date createdOn) {
		this.createdOn = createdOn;
	}

	public void setPersonGlobalId(Long personGlobalId) {
		this.personGlobalId = personGlobalId;
	}

	public void setSapExportDate(Date sapExportDate) {
		this.sapExportDate = sapExportDate;
	}

}
