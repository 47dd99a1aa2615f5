/*
 * Declares the columns shared by mission assignment subclasses: the assigned person, an active
 * date range, a payment type with its payment values and a person-recognized flag, all mapped
 * through annotated getters. Only the no-success payment value may be null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

public abstract class AbstractMissionAssignment extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Date activeFrom;
    private Date activeTo;
    private String paymentType;
    private Float paymentValue;
    private Float paymentValueNoSuccess;
    private Long personId;
    private Integer personRecognized;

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

    @Column(length = 10, name = "PAYMENT_TYPE", nullable = false)
    public String getPaymentType() {
        return paymentType;
    }

    /**
     * Precision 6 with scale 2 allows values up to 9999.99, held here as a Float.
     */
    @Column(name = "PAYMENT_VALUE", nullable = false, precision = 6, scale = 2)
    public Float getPaymentValue() {
        return paymentValue;
    }

    /**
     * Same precision and scale as PAYMENT_VALUE but, unlike it, nullable.
     */
    @Column(name = "PAYMENT_VALUE_NO_SUCCESS", precision = 6, scale = 2)
    public Float getPaymentValueNoSuccess() {
        return paymentValueNoSuccess;
    }

    @Column(name = "PERSON_ID", nullable = false, precision = 16)
    public Long getPersonId() {
        return personId;
    }

    @Column(name = "PERSON_RECOGNIZED", nullable = false, precision = 1)
    public Integer getPersonRecognized() {
        return personRecognized;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }

    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }

    public void setPaymentType(String paymentType) {
        this.paymentType = paymentType;
    }

    public void setPaymentValue(Float paymentValue) {
        this.paymentValue = paymentValue;
    }

    public void setPaymentValueNoSuccess(Float paymentValueNoSuccess) {
        this.paymentValueNoSuccess = paymentValueNoSuccess;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setPersonRecognized(Integer personRecognized) {
        this.personRecognized = personRecognized;
    }

}
