/*
 * Describes one PLACEMENT_DELIVERY row: a named, numbered item tied to a place and a delivery
 * date, with optional campaign and mapping ids, a free-text quantity and a special offer price
 * value. The declared index over place_id then delivery_date supports looking up a place's
 * deliveries by date. Getters declare the column limits and setters assign without checks, so a
 * new instance has every property null and the required columns must be set before storing.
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

@Indexes(@Index(name = "PLACEMENT_DELIVERY_place", columns = "place_id, delivery_date"))
@Table(name = "PLACEMENT_DELIVERY")
public class PlacementDelivery extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Long brandMappingId;

    private Long campaignId;

    private String campaignName;

    private Date deliveryDate;

    private Long marketingMappingId;

    private String name;

    private String num;

    private Long placeId;

    private String quantity;

    private Integer specialOfferPrice;

    public PlacementDelivery() {
        super();
    }

    @Column(name = "BRAND_MAPPING_ID", precision = 16)
    public Long getBrandMappingId() {
        return brandMappingId;
    }

    @Column(name = "CAMPAIGN_ID", precision = 16)
    public Long getCampaignId() {
        return campaignId;
    }

    @Column(name = "CAMPAIGN_NAME", length = 50)
    public String getCampaignName() {
        return campaignName;
    }

    /**
     * DELIVERY_DATE is a required DATE column and the second key of the declared index, after
     * place_id.
     */
    @Column(name = "DELIVERY_DATE", nullable = false)
    @Temporal(TemporalType.DATE)
    public Date getDeliveryDate() {
        return deliveryDate;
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
     * Quantity is text rather than a number, so any string of up to 300 characters is accepted as
     * written and arithmetic on it needs parsing first.
     */
    @Column(name = "QUANTITY", length = 300, nullable = false)
    public String getQuantity() {
        return quantity;
    }

    /**
     * Despite the name this is an Integer of precision 1, so only a single digit from 0 to 9 fits,
     * and the column is declared non-null.
     */
    @Column(name = "SPECIAL_OFFER_PRICE", precision = 1, nullable = false)
    public Integer getSpecialOfferPrice() {
        return specialOfferPrice;
    }

    public void setBrandMappingId(Long brandMappingId) {
        this.brandMappingId = brandMappingId;
    }

    public void setCampaignId(Long campaignId) {
        this.campaignId = campaignId;
    }

    public void setCampaignName(String campaignName) {
        this.campaignName = campaignName;
    }

    public void setDeliveryDate(Date deliveryDate) {
        this.deliveryDate = deliveryDate;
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

    public void setQuantity(String quantity) {
        this.quantity = quantity;
    }

    public void setSpecialOfferPrice(Integer specialOfferPrice) {
        this.specialOfferPrice = specialOfferPrice;
    }
}
