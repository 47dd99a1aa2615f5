/*
 * Maps one footprint row of the FOOTPRINT table: a named, placed item with an active flag, an
 * active-from/active-to date range and optional links to mapping records. Column metadata sits on
 * the getters and not on the fields, so the getters define the stored shape and the setters just
 * assign. Each getter pairs with a setter of the same type, so the framework can read and fill an
 * instance symmetrically.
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

@Table(name = "FOOTPRINT")
@Indexes({
	// The composite index begins with place_id and then the two range bounds, so it serves lookups
	// that fix one place and then filter on the active dates. A query that filters on dates alone
	// cannot use its leading column.
	@Index(name="FOOTPRINT_place", columns = "place_id, active_from, active_to")
	})
public class Footprint extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	// Integer rather than boolean, matching the one-digit ACTIVE column. A null here would break
	// the not-null rule when the row is stored.
	private Integer active;
	private Date activeFrom;
	private Date activeTo;
	// The change and deletion stamps are nullable and declared as DATE, like the range bounds, not
	// TIMESTAMP. Only the day part is meant to be kept.
	private Date changedAt;
	// Free text limited to ten characters by its column. No format is checked here.
	private String coordinate;
	private Date deletedAt;
	// The four mapping ids are all optional 16-digit references. Unlike placeId, they may stay
	// null.
	private Long implementationMappingId;
	private Long locationMappingId;
	private String name;
	private Long placeId;
	private Long quantityMappingId;
	private Long typeMappingId;
	
	@Column(name = "ACTIVE", nullable = false, precision = 1)
	public Integer getActive() {
		return active;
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
	
	@Column(name = "CHANGED_AT")
	@Temporal(TemporalType.DATE)
	public Date getChangedAt() {
		return changedAt;
	}
	
	@Column(name = "COORDINATE", length = 10)
	public String getCoordinate() {
		return coordinate;
	}
	
	@Column(name = "DELETED_AT")
	@Temporal(TemporalType.DATE)
	public Date getDeletedAt() {
		return deletedAt;
	}
	
	@Column(name = "IMPLEMENTATION_MAPPING_ID", precision = 16)
	public Long getImplementationMappingId() {
		return implementationMappingId;
	}
	
	@Column(name = "LOCATION_MAPPING_ID", precision = 16)
	public Long getLocationMappingId() {
		return locationMappingId;
	}
	
	@Column(name = "NAME", nullable = false, length = 50)
	public String getName() {
		return name;
	}
	
	@Column(name = "PLACE_ID", nullable = false, precision = 16)
	public Long getPlaceId() {
		return placeId;
	}
	
	@Column(name = "QUANTITY_MAPPING_ID", precision = 16)
	public Long getQuantityMappingId() {
		return quantityMappingId;
	}
	
	@Column(name = "TYPE_MAPPING_ID", precision = 16)
	public Long getTypeMappingId() {
		return typeMappingId;
	}

	public void setActive(Integer active) {
		this.active = active;
	} 
	
	public void setActiveFrom(Date activeFrom) {
		this.activeFrom = activeFrom;
	}

	public void setActiveTo(Date activeTo) {
		this.activeTo = activeTo;
	}
	
	public void setChangedAt(Date changedAt) {
		this.changedAt = changedAt;
	}

	public void setCoordinate(String coordinate) {
		this.coordinate = coordinate;
	}
	
	public void setDeletedAt(Date deletedAt) {
		this.deletedAt = deletedAt;
	}

	public void setImplementationMappingId(Long implementationMappingId) {
		this.implementationMappingId = implementationMappingId;
	}
	
	public void setLocationMappingId(Long locationMappingId) {
		this.locationMappingId = locationMappingId;
	}
	
	public void setName(String name) {
		this.name = name;
	}

	public void setPlaceId(Long placeId) {
		this.placeId = placeId;
	}

	public void setQuantityMappingId(Long quantityMappingId) {
		this.quantityMappingId = quantityMappingId;
	}

	public void setTypeMappingId(Long typeMappingId) {
		this.typeMappingId = typeMappingId;
	}
	
}
