/*
 * Maps one CLIENT row with an active flag, a global client id, an organisation id, a cost center
 * code and a stock duplicate-check setting. Every getter carries its column mapping, and each
 * setter only stores its value.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name="CLIENT")
public class Client extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    private Integer active;
    private Long clientGlobalId;
    /**
     * Required text of at most 10 characters.
     */
    private String costCenter;
    private Long organisationId;
    /**
     * Unlike the other columns, this one is not declared non-null, so it can be read back as null
     * and callers must handle that as well as the digit values.
     */
    private Integer stockCheckDuplicates;
    
    @Column(name="ACTIVE",nullable=false,precision=1)
    public Integer getActive() {
        return active;
    }

    @Column(name="CLIENT_GLOBAL_ID",nullable=false,precision=16)
    public Long getClientGlobalId() {
        return clientGlobalId;
    }

    @Column(name="COST_CENTER",nullable=false,length=10)
    public String getCostCenter() {
        return costCenter;
    }

    @Column(name="ORGANISATION_ID",nullable=false,precision=16)
    public Long getOrganisationId() {
        return organisationId;
    }
    
    @Column(name="STOCK_CHECK_DUPLICATES", precision=1)
    public Integer getStockCheckDuplicates() {
        return stockCheckDuplicates;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public void setClientGlobalId(Long clientGlobalId) {
        this.clientGlobalId = clientGlobalId;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public void setOrganisationId(Long organisationId) {
        this.organisationId = organisationId;
    }
    
    public void setStockCheckDuplicates(Integer stockCheckDuplicates) {
        this.stockCheckDuplicates = stockCheckDuplicates;
    }
}
