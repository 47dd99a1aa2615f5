/*
 * Holds one row of PROMOTION: a slogan, free text for the sales force and the in-store date range.
 * It offers plain getters and setters, and their @Column annotations give the mapping.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "PROMOTION")
public class Promotion extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Date inStoreDateFrom;

	private Date inStoreDateTo;

	private String informationSalesForce;

	private String slogan;

	/**
	 * Both ends of the in-store range are required DATE columns, so only the day part of each Date
	 * is kept.
	 */
	@Column(name = "IN_STORE_DATE_FROM", nullable = false)
	@Temporal(TemporalType.DATE)
	public Date getInStoreDateFrom() {
		return inStoreDateFrom;
	}

	@Column(name = "IN_STORE_DATE_TO", nullable = false)
	@Temporal(TemporalType.DATE)
	public Date getInStoreDateTo() {
		return inStoreDateTo;
	}

	/**
	 * Holds up to 1000 characters, while the slogan allows 256.
	 */
	@Column(name = "INFORMATION_SALES_FORCE", length = 1000)
	public String getInformationSalesForce() {
		return informationSalesForce;
	}

	@Column(name = "SLOGAN", length = 256)
	public String getSlogan() {
		return slogan;
	}

	public void setInStoreDateFrom(Date inStoreDateFrom) {
		this.inStoreDateFrom = inStoreDateFrom;
	}

	public void setInStoreDateTo(Date inStoreDateTo) {
		this.inStoreDateTo = inStoreDateTo;
	}

	public void setInformationSalesForce(String informationSalesForce) {
		this.informationSalesForce = informationSalesForce;
	}

	public void setSlogan(String slogan) {
		this.slogan = slogan;
	}

}
