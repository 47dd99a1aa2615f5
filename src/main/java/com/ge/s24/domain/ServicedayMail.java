/*
 * Holds one row of the SERVICEDAY_MAIL table, tying a set of mail addresses to a serviceday by its
 * id together with an optional send timestamp. Fields are set and read through plain accessors,
 * and the serviceday_id column is indexed for lookups by serviceday.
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

@Indexes(
        @Index(name = "idx_SERVICEDAY_MAIL", columns = "serviceday_id")
)
@Table(name = "SERVICEDAY_MAIL")
public class ServicedayMail extends AbstractDomain {
    private static final long serialVersionUID = 1L;

    private String mailAddresses;
    private Date sentDate;
    private Long servicedayId;

    
    /**
     * All addresses share one required text column of up to 400 characters; this class neither
     * splits nor validates them.
     */
    @Column(name = "MAIL_ADDRESSES", length = 400, nullable = false)
    public String getMailAddresses() {
        return mailAddresses;
    }

    /**
     * Nullable timestamp, so a row may exist with no send time recorded.
     */
    @Column(name = "SENT_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getSentDate() {
        return sentDate;
    }

    @Column(name = "SERVICEDAY_ID", nullable = false, precision = 16)
    public Long getServicedayId() {
        return servicedayId;
    }

    public void setMailAddresses(String mailAddresses) {
        this.mailAddresses = mailAddresses;
    }

    public void setSentDate(Date sentDate) {
        this.sentDate = sentDate;
    }

    public void setServicedayId(Long servicedayId) {
        this.servicedayId = servicedayId;
    }

    
    
}
