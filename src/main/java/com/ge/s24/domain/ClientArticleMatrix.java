/*
 * Maps one CLIENT_ARTICLE_MATRIX row. For a client, brand, trade group and article number, it
 * records four one-digit settings (dispo, listing, retoure and stock) and a listing name. Rows
 * refer to articles by the text num, not by an article id, and the index named for trade group and
 * number serves lookups by those two. Every column is declared non-null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;

@Table(name="CLIENT_ARTICLE_MATRIX")
@Indexes({
    @Index(name="cam_trade_group_num", columns= {"client_trade_group_id, num"})
})
public class ClientArticleMatrix extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    // The three ids place the row by client, brand and trade group, and num completes the key.
    private Long clientBrandId;
    private Long clientId;
    private Long clientTradeGroupId;
    // dispo, listing, retoure and stock are Integer columns of precision 1, so each holds a single
    // digit.
    private Integer dispo;
    private Integer listing;
    // Required text of up to 50 characters.
    private String listingName;
    // Article number of up to 15 characters, the same length as Article.num.
    private String num;
    private Integer retoure;
    private Integer stock;
    
    @Column(name="CLIENT_BRAND_ID",nullable=false,precision=16)
    public Long getClientBrandId() {
        return clientBrandId;
    }
    
    @Column(name="CLIENT_ID",nullable=false,precision=16)
    public Long getClientId() {
        return clientId;
    }
    
    @Column(name="CLIENT_TRADE_GROUP_ID",nullable=false,precision=16)
    public Long getClientTradeGroupId() {
        return clientTradeGroupId;
    }
    
    @Column(name="DISPO",nullable=false,precision=1)
    public Integer getDispo() {
        return dispo;
    }
    
    @Column(name="LISTING",nullable=false,precision=1)
    public Integer getListing() {
        return listing;
    }
    
    @Column(name="LISTING_NAME",nullable=false,length=50)
    public String getListingName() {
        return listingName;
    }
    
    @Column(name="NUM",nullable=false,length=15)
    public String getNum() {
        return num;
    }
    
    @Column(name="RETOURE",nullable=false,precision=1)
    public Integer getRetoure() {
        return retoure;
    }
    
    @Column(name="STOCK",nullable=false,precision=1)
    public Integer getStock() {
        return stock;
    }

    public void setClientBrandId(Long clientBrandId) {
        this.clientBrandId = clientBrandId;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setClientTradeGroupId(Long clientTradeGroupId) {
        this.clientTradeGroupId = clientTradeGroupId;
    }
    
    public void setDispo(Integer dispo) {
        this.dispo = dispo;
    }
    
    public void setListing(Integer listing) {
        this.listing = listing;
    }
    
    public void setListingName(String listingName) {
        this.listingName = listingName;
    }
    
    public void setNum(String num) {
        this.num = num;
    }
    
    public void setRetoure(Integer retoure) {
        this.retoure = retoure;
    }
    
    public void setStock(Integer stock) {
        this.stock = stock;
    }
}
