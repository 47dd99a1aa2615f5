/*
 * Holds one row of the SERVICEDAY_STATUS table: a status text for a serviceday referenced by id,
 * plus optional check-in time, coordinates and role, a GPS time and a sync time. The nested STATUS
 * enum lists the status names with a numeric step each, but the status column is a plain String,
 * so converting between the two is left to callers.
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
    @Index(name = "idx_SERVICEDAY_STATUS", columns = "serviceday_id")
)
@Table(name = "SERVICEDAY_STATUS")
public class ServicedayStatus extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    /**
     * The step values run 0 to 8 in declaration order, so each step equals the constant's ordinal;
     * inserting or reordering constants without updating the numbers breaks that match. Example:
     * CHECKED_IN.step is 4 and DONE.step is 6.
     */
    public enum STATUS {
        CREATED(0),
        CANCELED(1),
        RESETED(2),
        RESETED_AUTO(3),
        CHECKED_IN(4),
        STARTED(5),
        DONE(6),
        PAYED(7),
        INVOICED(8);
        
        public int step;
        
        private STATUS(int step){
            this.step = step;
        }
    }

    private Date checkInDate;
    private Double checkInLat;
    private Double checkInLng;
    private String checkedInByRole;
    private Date gpsTime;
    private Long servicedayId;
    /**
     * Stored as free text of up to 50 characters; nothing here restricts it to the names in
     * STATUS.
     */
    private String status;
    private Date syncDate;

    @Column(name = "CHECK_IN_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getCheckInDate() {
        return checkInDate;
    }

    /**
     * Check-in coordinates use precision 9 and scale 6, matching the lat and lng columns of
     * SERVICEDAY.
     */
    @Column(name = "CHECK_IN_LAT", precision = 9, scale = 6)
    public Double getCheckInLat() {
        return checkInLat;
    }

    @Column(name = "CHECK_IN_LNG", precision = 9, scale = 6)
    public Double getCheckInLng() {
        return checkInLng;
    }

    @Column(name = "CHECKED_IN_BY_ROLE", length = 50)
    public String getCheckedInByRole() {
        return checkedInByRole;
    }

    @Column(name = "GPS_TIME")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getGpsTime() {
        return gpsTime;
    }

    @Column(name = "SERVICEDAY_ID", nullable = false, precision = 16)
    public Long getServicedayId() {
        return servicedayId;
    }

    @Column(name = "STATUS", nullable = false, length = 50)
    public String getStatus() {
        return status;
    }

    @Column(name = "SYNC_DATE")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getSyncDate() {
        return syncDate;
    }

    public void setCheckInDate(Date checkInDate) {
        this.checkInDate = checkInDate;
    }

    public void setCheckInLat(Double checkInLat) {
        this.checkInLat = checkInLat;
    }

    public void setCheckInLng(Double checkInLng) {
        this.checkInLng = checkInLng;
    }

    public void setCheckedInByRole(String checkedInByRole) {
        this.checkedInByRole = checkedInByRole;
    }

    public void setGpsTime(Date gpsTime) {
        this.gpsTime = gpsTime;
    }

    public void setServicedayId(Long servicedayId) {
        this.servicedayId = servicedayId;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setSyncDate(Date syncDate) {
        this.syncDate = syncDate;
    }
}
