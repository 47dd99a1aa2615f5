/*
 * Models one PLACEMENT row: a footprint id, an active date range, optional mapping ids and two
 * free-text notes. Besides plain getters and setters, hasInfo reports whether either note holds
 * text, judged through StringUtils.hasText. The declared index over footprint_id, active_from and
 * active_to, in that order, supports finding the placements of one footprint within a date range,
 * and both dates are declared non-null.
 */
package com.ge.s24.domain;

import com.ge.s24.util.StringUtils;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Indexes(@Index(name = "PLACEMENT_footprint", columns = "footprint_id, active_from, active_to"))
@Table(name = "PLACEMENT")
public class Placement extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Date activeFrom;

    private Date activeTo;

    private Long brandMappingId;

    private Long categoryMappingId;

    private Long footprintId;

    private String info;

    private String infoImplementation;

    private Long marketingMappingId;

    private Long placementSortMappingId;

    public Placement() {
        super();
    }

    public boolean hasInfo() {
        // Reads through the getters rather than the fields, so an overriding getter changes the
        // result; the || stops once getInfo has text and consults getInfoImplementation only
        // otherwise, so if just the implementation note has text the result is still true.
        return StringUtils.hasText(getInfo()) || StringUtils.hasText(getInfoImplementation());
    }

    /**
     * Both active dates are required DATE columns; after footprint_id they are the next keys of
     * the declared index.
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
     * The four mapping ids carry no non-null declaration, unlike footprintId, and callers may
     * leave them null.
     */
    @Column(name = "BRAND_MAPPING_ID", precision = 16)
    public Long getBrandMappingId() {
        return brandMappingId;
    }

    @Column(name = "CATEGORY_MAPPING_ID", precision = 16)
    public Long getCategoryMappingId() {
        return categoryMappingId;
    }

    @Column(name = "FOOTPRINT_ID", precision = 16, nullable = false)
    public Long getFootprintId() {
        return footprintId;
    }

    @Column(name = "INFO", length = 500)
    public String getInfo() {
        return info;
    }

    @Column(name = "INFO_IMPLEMENTATION", length = 500)
    public String getInfoImplementation() {
        return infoImplementation;
    }

    @Column(name = "MARKETING_MAPPING_ID", precision = 16)
    public Long getMarketingMappingId() {
        return marketingMappingId;
    }

    @Column(name = "PLACEMENT_SORT_MAPPING_ID", precision = 16)
    public Long getPlacementSortMappingId() {
        return placementSortMappingId;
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

    public void setCategoryMappingId(Long categoryMappingId) {
        this.categoryMappingId = categoryMappingId;
    }

    public void setFootprintId(Long footprintId) {
        this.footprintId = footprintId;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInfoImplementation(String infoImplementation) {
        this.infoImplementation = infoImplementation;
    }

    public void setMarketingMappingId(Long marketingMappingId) {
        this.marketingMappingId = marketingMappingId;
    }

    public void setPlacementSortMappingId(Long placementSortMappingId) {
        this.placementSortMappingId = placementSortMappingId;
    }
}
