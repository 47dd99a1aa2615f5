/*
 * Maps an ORGANISATION row with an active flag, a name, a master cost center and a SAP min/max
 * pair. Every column is declared not null, so each field must be set before the row is stored.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "ORGANISATION")
public class Organisation extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * Integer rather than boolean, matching the one-digit ACTIVE column.
	 */
	private Integer active;
	private String masterCostCenter;
	private String name;
	private String sapMax;
	private String sapMin;
	
	@Column(name = "ACTIVE", nullable = false, precision = 1)
	public Integer getActive() {
		return active;
	}

	@Column(name = "MASTER_COST_CENTER", nullable = false, length = 100)
	public String getMasterCostCenter() {
		return masterCostCenter;
	}

	@Column(name = "NAME", nullable = false, length = 100)
	public String getName() {
		return name;
	}

	/**
	 * The SAP bounds are strings of at most 8 characters, not numbers. Compared as text, "9" sorts
	 * after "10", so numeric order holds only when the values have the same length.
	 */
	@Column(name = "SAP_MAX", nullable = false, length = 8)
	public String getSapMax() {
		return sapMax;
	}

	@Column(name = "SAP_MIN", nullable = false, length = 8)
	public String getSapMin() {
		return sapMin;
	}
	
	public void setActive(Integer active) {
		this.active = active;
	}

	public void setMasterCostCenter(String masterCostCenter) {
		this.masterCostCenter = masterCostCenter;
	}

	public void setName(String name) {
		this.name = name;
	}

	public void setSapMax(String sapMax) {
		this.sapMax = sapMax;
	}

	public void setSapMin(String sapMin) {
		this.sapMin = sapMin;
	}
}
