/*
 * Maps one CONTRACT row for a person, identified by personGlobalId, with a validity range, a
 * contract kind, a contract type id and a fixed-wage flag. Every column is declared non-null, so
 * both ends of the range must be known.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name="CONTRACT")
public class Contract extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    /**
     * Stored as dates without time through the DATE temporal type on the getters. This class
     * doesn't check that activeFrom comes before activeTo.
     */
    private Date activeFrom;
    private Date activeTo;
    /**
     * The kind is free text of up to 30 characters, while the type is referenced by id.
     */
    private String contractKind;
    private Long contractTypeId;
    /**
     * Integer of precision 1, so it holds a single digit.
     */
    private Integer fixedWage;
    private Long personGlobalId;
    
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
    
    @Column(name="CONTRACT_KIND",nullable=false,length=30)
    public String getContractKind() {
        return contractKind;
    }
    
    @Column(name="CONTRACT_TYPE_ID",nullable=false,precision=16)
    public Long getContractTypeId() {
        return contractTypeId;
    }
    
    @Column(name="FIXED_WAGE",nullable=false,precision=1)
    public Integer getFixedWage() {
        return fixedWage;
    }
    
    @Column(name="PERSON_GLOBAL_ID",nullable=false,precision=16)
    public Long getPersonGlobalId() {
        return personGlobalId;
    }
    
    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }
    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }
    public void setContractKind(String contractKind) {
        this.contractKind = contractKind;
    }
    public void setContractTypeId(Long contractTypeId) {
        this.contractTypeId = contractTypeId;
    }
    public void setFixedWage(Integer fixedWage) {
        this.fixedWage = fixedWage;
    }
    public void setPersonGlobalId(Long personGlobalId) {
        this.personGlobalId = personGlobalId;
    }
}
