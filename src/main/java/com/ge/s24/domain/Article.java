/*
 * Maps one ARTICLE row of an article list, valid from activeFrom to activeTo, with its
 * identifiers, limits, price and packing unit. Both indexes start with the list id and the
 * validity range and end with either the name or the EAN. They match lookups of one list's
 * articles active at a date, by name or by code. getSingleAmount derives the step for an amount
 * from maxValue and vpe. toString returns the name so the object can be shown directly as text.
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

@Table(name="ARTICLE")
@Indexes({
    @Index(name="ARTICLE_name", columns= {"articlelist_id", "active_from", "active_to", "name"}),
    @Index(name="ARTICLE_ean", columns= {"articlelist_id", "active_from", "active_to", "ean"}),
})
public class Article extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    // Both ends are required and are stored as dates without time, through the temporal annotation
    // on each getter.
    private Date activeFrom;
    private Date activeTo;
    private String articleSize;
    private Long articlelistId;
    private Long clientTradeGroupId;
    
    private String content;
    private String ean;
    private String grouping;
    private Integer mandatory;
    // The limits are Integer so that null can mean no value is set; getSingleAmount checks
    // maxValue for null before it compares it.
    private Integer maxAmount;

    private Integer maxValue;
    private Integer minValue;
    private String name;
    private String num;
    // Mapped to a column of eight digits with two after the point, so the largest value that fits
    // is 999999.99.
    private Float price;
    
    private Integer vpe;

    // 0 if the maximum value is 0, otherwise the packing unit (default 1)
    public Integer getSingleAmount() {
        Integer result;
        // The null check must come first, because comparing a null Integer with 0 would unbox it
        // and throw. For example, maxValue 0 gives 0 whatever vpe is, maxValue 10 with vpe 6 gives
        // 6, and maxValue null with vpe null gives 1.
        if (maxValue != null && maxValue == 0) {
            result = 0;
        }
        else {
            // A missing vpe falls back to 1.
            result = vpe != null ? vpe : 1;
        }
        
        return result;
    }
    
    @Column(name="ACTIVE_FROM",nullable=false)
    @Temporal(TemporalType.DATE)
    public Date getActiveFrom() {
        return activeFrom;
    }
    @Column(name="ACTIVE_TO",nullable=false)
    @Temporal(TemporalType.DATE)
    public Date getActiveTo() {
        return activeTo;
    }
    @Column(name="ARTICLE_SIZE",length=1000)
    public String getArticleSize() {
        return articleSize;
    }
    
    @Column(name="ARTICLELIST_ID",nullable=false,precision=16)
    public Long getArticlelistId() {
        return articlelistId;
    }
    
    @Column(name="CLIENT_TRADE_GROUP_ID",precision=16)
    public Long getClientTradeGroupId() {
        return clientTradeGroupId;
    }
    
    @Column(name="CONTENT",length=1000)
    public String getContent() {
        return content;
    }
    // Up to 13 characters; it is also the last column of the ARTICLE_ean index.
    @Column(name="EAN",length=13)
    public String getEan() {
        return ean;
    }
    @Column(name="GROUPING",length=100)
    public String getGrouping() {
        return grouping;
    }
    @Column(name="MANDATORY",precision=1)
    public Integer getMandatory() {
        return mandatory;
    }
    @Column(name="MAX_AMOUNT",precision=4)
    public Integer getMaxAmount() {
        return maxAmount;
    }
    @Column(name="MAX_VALUE",precision=4)
    public Integer getMaxValue() {
        return maxValue;
    }
    @Column(name="MIN_VALUE",precision=4)
    public Integer getMinValue() {
        return minValue;
    }
    @Column(name="NAME",nullable=false,length=100)
    public String getName() {
        return name;
    }
    @Column(name="NUM",nullable=false,length=15)
    public String getNum() {
        return num;
    }
    @Column(name="PRICE",precision=8,scale=2)
    public Float getPrice() {
        return price;
    }

    @Column(name="VPE",precision=4)
    public Integer getVpe() {
        return vpe;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }
    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }
    public void setArticleSize(String articleSize) {
        this.articleSize = articleSize;
    }
    public void setArticlelistId(Long articlelistId) {
        this.articlelistId = articlelistId;
    }
    public void setClientTradeGroupId(Long clientTradeGroupId) {
        this.clientTradeGroupId = clientTradeGroupId;
    }
    public void setContent(String content) {
        this.content = content;
    }
    public void setEan(String ean) {
        this.ean = ean;
    }
    public void setGrouping(String grouping) {
        this.grouping = grouping;
    }
    public void setMandatory(Integer mandatory) {
        this.mandatory = mandatory;
    }
    public void setMaxAmount(Integer maxAmount) {
        this.maxAmount = maxAmount;
    }
    public void setMaxValue(Integer maxValue) {
        this.maxValue = maxValue;
    }
    public void setMinValue(Integer minValue) {
        this.minValue = minValue;
    }
    public void setName(String name) {
        this.name = name;
    }
    public void setNum(String num) {
        this.num = num;
    }
    public void setPrice(Float price) {
        this.price = price;
    }

    public void setVpe(Integer vpe) {
        this.vpe = vpe;
    }

    // Returns the name only, so the result is null when no name is set.
    @Override
    public String toString() {
        return name;
    }
}
