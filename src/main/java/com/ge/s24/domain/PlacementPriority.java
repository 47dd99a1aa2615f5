/*
 * Holds one row of PLACEMENT_PRIORITY: a priority number for a place, valid over a date range,
 * optionally tied to a brand mapping id or a marketing mapping id. The @Column annotations sit on
 * the getters rather than the fields and give the column names and limits. The index over place id
 * and both dates suits looking up the entries for one place on a given day.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "PLACEMENT_PRIORITY")
@Indexes(@Index(columns = "place_id, active_from, active_to", name = "PLACEMENT_PRIO_place"))
public class PlacementPriority extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Date activeFrom;

	private Date activeTo;

	private Long brandMappingId;

	private Long marketingMappingId;

	private Long placeId;

	private Integer priority;

	/**
	 * Stored as a DATE column, so any time of day set on the Date is not kept. Both ends of the
	 * range are required.
	 */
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
	 * Nullable, like the marketing mapping id, so a priority row may carry neither mapping.
	 */
	@Column(name = "BRAND_MAPPING_ID", precision = 16)
	public Long getBrandMappingId() {
		return brandMappingId;
	}

	@Column(name = "MARKETING_MAPPING_ID", precision = 16)
	public Long getMarketingMappingId() {
		return marketingMappingId;
	}

	@Column(name = "PLACE_ID", nullable = false, precision = 16)
	public Long getPlaceId() {
		return placeId;
	}

	/**
	 * Precision 2 limits the stored value to two digits.
	 */
	@Column(name = "PRIORITY", nullable = false, precision = 2)
	public Integer getPriority() {
		return priority;
	}

	public void setActiveFrom(Date activeFrom) {
		this.activeFrom = activeFrom;
	}

	public void setActiveTo(Date activeTo) {
		this.activeTo = activeTo;
	}

	public void setBrandMappingId(Long brandMappingId) {
		this.brandMappingId = brandMappingId;
	}

	public void setMarketingMappingId(Long marketingMappingId) {
		this.marketingMappingId = marketingMappingId;
	}

	public void setPlaceId(Long placeId) {
		this.placeId = placeId;
	}

	public void setPriority(Integer priority) {
		this.priority = priority;
	}

}
