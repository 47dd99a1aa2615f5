/*
 * Stores one PLACE_DETAIL row: a text value of up to 100 characters tied to a place id and a place
 * param id, plus an active marker. The declared index on place_id supports loading all details of
 * one place.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Indexes(@Index(name = "PLACE_DETAIL_place", columns = "place_id"))
@Table(name = "PLACE_DETAIL")
public class PlaceDetail extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Integer active;

    private Long placeId;

    private Long placeParamId;

    private String value;

    public PlaceDetail() {
        super();
    }

    /**
     * ACTIVE is an Integer with precision 1, so it holds a single digit such as 0 or 1 rather than
     * a boolean; it is declared non-null, but nothing here gives it a default.
     */
    @Column(name = "ACTIVE", precision = 1, nullable = false)
    public Integer getActive() {
        return active;
    }

    @Column(name = "PLACE_ID", precision = 16, nullable = false)
    public Long getPlaceId() {
        return placeId;
    }

    @Column(name = "PLACE_PARAM_ID", precision = 16, nullable = false)
    public Long getPlaceParamId() {
        return placeParamId;
    }

    @Column(name = "VALUE", length = 100, nullable = false)
    public String getValue() {
        return value;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public void setPlaceParamId(Long placeParamId) {
        this.placeParamId = placeParamId;
    }

    public void setValue(String value) {
        this.value = value;
    }
}
