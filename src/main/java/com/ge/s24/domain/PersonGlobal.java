/*
 * Carries one PERSON_GLOBAL row: names, country, a company id, a coordinate pair, a SAP number and
 * per-person hour and check-in limits, each exposed through a getter whose annotation declares its
 * column and size. Setters only assign, so the declared limits (text lengths of 50 or 8
 * characters, numeric precisions) are not enforced here and must be met by callers or by the
 * storage layer.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "PERSON_GLOBAL")
public class PersonGlobal extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Long companyId;

	private String country;

	private String firstname;

	private String lastname;

	private Float lat;

	private Double lng;

	private Float personHourDayLimit;

	private Float personHourMonthLimit;

	private Float personHoursWeekLimit;

	private Integer personMaxCheckIns;

	private String sapNumber;

	public PersonGlobal() {
		super();
	}

	@Column(name = "COMPANY_ID", precision = 16, nullable = false)
	public Long getCompanyId() {
		return companyId;
	}

	@Column(name = "COUNTRY", length = 50)
	public String getCountry() {
		return country;
	}

	@Column(name = "FIRSTNAME", length = 50, nullable = false)
	public String getFirstname() {
		return firstname;
	}

	@Column(name = "LASTNAME", length = 50, nullable = false)
	public String getLastname() {
		return lastname;
	}

	/**
	 * Precision 8 with scale 6 leaves two digits before the point, so a latitude such as 52.520008
	 * fits while 152.0 would exceed the declared precision.
	 */
	@Column(name = "LAT", precision = 8, scale = 6)
	public Float getLat() {
		return lat;
	}

	/**
	 * Precision 9 with scale 6 allows three whole digits, enough for a longitude such as
	 * -122.419416.
	 */
	@Column(name = "LNG", precision = 9, scale = 6)
	public Double getLng() {
		return lng;
	}

	/**
	 * The three hour limits share precision 4 and scale 1, so the largest declared value is 999.9,
	 * and a day limit like 8.5 keeps its one decimal.
	 */
	@Column(name = "PERSON_HOUR_DAY_LIMIT", precision = 4, scale = 1)
	public Float getPersonHourDayLimit() {
		return personHourDayLimit;
	}

	@Column(name = "PERSON_HOUR_MONTH_LIMIT", precision = 4, scale = 1)
	public Float getPersonHourMonthLimit() {
		return personHourMonthLimit;
	}

	@Column(name = "PERSON_HOURS_WEEK_LIMIT", precision = 4, scale = 1)
	public Float getPersonHoursWeekLimit() {
		return personHoursWeekLimit;
	}

	/**
	 * Precision 3 caps the declared value at 999 check-ins.
	 */
	@Column(name = "PERSON_MAX_CHECK_INS", precision = 3)
	public Integer getPersonMaxCheckIns() {
		return personMaxCheckIns;
	}

	@Column(name = "SAP_NUMBER", length = 8)
	public String getSapNumber() {
		return sapNumber;
	}

	public void setCompanyId(Long companyId) {
		this.companyId = companyId;
	}

	public void setCountry(String country) {
		this.country = country;
	}

	public void setFirstname(String firstname) {
		this.firstname = firstname;
	}

	public void setLastname(String lastname) {
		this.lastname = lastname;
	}

	public void setLat(Float lat) {
		this.lat = lat;
	}

	public void setLng(Double lng) {
		this.lng = lng;
	}

	public void setPersonHourDayLimit(Float personHourDayLimit) {
		this.personHourDayLimit = personHourDayLimit;
	}

	public void setPersonHourMonthLimit(Float personHourMonthLimit) {
		this.personHourMonthLimit = personHourMonthLimit;
	}

	public void setPersonHoursWeekLimit(Float personHoursWeekLimit) {
		this.personHoursWeekLimit = personHoursWeekLimit;
	}

	public void setPersonMaxCheckIns(Integer personMaxCheckIns) {
		this.personMaxCheckIns = personMaxCheckIns;
	}

	public void setSapNumber(String sapNumber) {
		this.sapNumber = sapNumber;
	}

}
