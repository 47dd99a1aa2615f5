/*
 * Holds one PERSON row as a mutable bean: four properties, each written through a plain setter and
 * read through a getter whose annotation declares the column name and limits. All four columns are
 * declared non-null, yet nothing here checks values, so callers must set every property before the
 * object is stored; a newly built instance has all of them null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

@Table(name = "PERSON")
public class Person extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Date activeFrom;

    private Date activeTo;

    private Long organisationId;

    private Long personGlobalId;

    public Person() {
        super();
    }

    /**
     * Both active dates are declared as DATE columns, so only the calendar day is part of the
     * declared column type.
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

    @Column(name = "ORGANISATION_ID", precision = 16, nullable = false)
    public Long getOrganisationId() {
        return organisationId;
    }

    @Column(name = "PERSON_GLOBAL_ID", precision = 16, nullable = false)
    public Long getPersonGlobalId() {
        return personGlobalId;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }

    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }

    public void setOrganisationId(Long organisationId) {
        this.organisationId = organisationId;
    }

    public void setPersonGlobalId(Long personGlobalId) {
        this.personGlobalId = personGlobalId;
    }
}
