/*
 * Holds one PLACEMENT_PRICE row: a price and price type for a place over an active date range,
 * identified by GTIN, name and number, with an optional marketing mapping id. The declared index
 * over place_id, active_from and active_to supports finding the prices of one place within a date
 * range. Setters assign without checks, so the many required columns must be set by callers.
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

@Indexes(@Index(name = "PLACEMENT_PRICE_place", columns = "place_id, active_from, active_to"))
@Table(name = "PLACEMENT_PRICE")
public class PlacementPrice extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Date activeFrom;

    private Date activeTo;

    private String gtin;

    private Long marketingMappingId;

    private String name;

    private String num;

    private Long placeId;

    private String price;

    private String priceType;

    public PlacementPrice() {
        super();
    }

    /**
     * The active dates are required DATE columns and form the trailing keys of the place index.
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
     * GTIN is kept as text of up to 50 characters, so leading zeros as in 04012345678901 survive,
     * unlike in a numeric column.
     */
    @Column(name = "GTIN", length = 50, nullable = false)
    public String getGtin() {
        return gtin;
    }

    @Column(name = "MARKETING_MAPPING_ID", precision = 16)
    public Long getMarketingMappingId() {
        return marketingMappingId;
    }

    @Column(name = "NAME", length = 50, nullable = false)
    public String getName() {
        return name;
    }

    @Column(name = "NUM", length = 50, nullable = false)
    public String getNum() {
        return num;
    }

    @Column(name = "PLACE_ID", precision = 16, nullable = false)
    public Long getPlaceId() {
        return placeId;
    }

    /**
     * Price and priceType are both required text of up to 50 characters, so a price like 1,99 is
     * stored exactly as given and any numeric use needs parsing by the caller.
     */
    @Column(name = "PRICE", length = 50, nullable = false)
    public String getPrice() {
        return price;
    }

    @Column(name = "PRICE_TYPE", length = 50, nullable = false)
    public String getPriceType() {
        return priceType;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }

    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }

    public void setGtin(String gtin) {
        this.gtin = gtin;
    }

    public void setMarketingMappingId(Long marketingMappingId) {
        this.marketingMappingId = marketingMappingId;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setNum(String num) {
        this.num = num;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public void setPriceType(String priceType) {
        this.priceType = priceType;
    }
}
