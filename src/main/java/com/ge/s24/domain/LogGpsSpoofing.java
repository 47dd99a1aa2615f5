/*
 * Records one GPS spoofing incident for a service day: the day it happened, an optional note and
 * the required service-day id.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "LOG_GPS_SPOOFING")
public class LogGpsSpoofing extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Date incidentDate;
	private String infoText;
	private Long servicedayId;
	
	/**
	 * Declared as DATE, so the incident is stored by day and not to the second.
	 */
	@Column(name = "INCIDENT_DATE", nullable = false)
	@Temporal(TemporalType.DATE)
	public Date getIncidentDate() {
		return incidentDate;
	}
	
	/**
	 * The note is optional and capped at 250 characters by its column.
	 */
	@Column(name = "INFO_TEXT", length = 250)
	public String getInfoText() {
		return infoText;
	}
	
	@Column(name = "SERVICEDAY_ID", nullable = false, precision = 16)
	public Long getServicedayId() {
		return servicedayId;
	}

	public void setIncidentDate(Date incidentDate) {
		this.incidentDate = incidentDate;
	}

	public void setInfoText(String infoText) {
		this.infoText = infoText;
	}

	public void setServicedayId(Long servicedayId) {
		this.servicedayId = servicedayId;
	}

}
