/*
 * Declares the mission columns shared by its subclasses, mapped through annotated getters on the
 * AbstractDomain base. Place, service, mission number, interval, the planned flag and the active
 * date range are declared not nullable. The client mission number, info and creator id are
 * optional.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

public abstract class AbstractMission extends AbstractDomain {

    private static final long serialVersionUID = 1L;

    private Date activeFrom;
    private Date activeTo;
    private String clientMissionNumber;
    private String info;
    private Integer interval;
    private Long missionNumber;
    private Long placeId;
    private Integer planned;
    private Long serviceId;
    private Long usersIdCreatedBy;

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

    @Column(length = 100, name = "CLIENT_MISSION_NUMBER")
    public String getClientMissionNumber() {
        return clientMissionNumber;
    }

    @Column(length = 2000, name = "INFO")
    public String getInfo() {
        return info;
    }

    /**
     * Precision 2 allows at most two digits, so values up to 99.
     */
    @Column(name = "INTERVAL", nullable = false, precision = 2)
    public Integer getInterval() {
        return interval;
    }

    /**
     * Precision 10 caps the stored mission number at ten digits, far below the Long range.
     */
    @Column(name = "MISSION_NUMBER", nullable = false, precision = 10)
    public Long getMissionNumber() {
        return missionNumber;
    }

    @Column(name = "PLACE_ID", nullable = false, precision = 16)
    public Long getPlaceId() {
        return placeId;
    }

    /**
     * A required one-digit value held as an Integer.
     */
    @Column(name = "PLANNED", nullable = false, precision = 1)
    public Integer getPlanned() {
        return planned;
    }

    @Column(name = "SERVICE_ID", nullable = false, precision = 16)
    public Long getServiceId() {
        return serviceId;
    }

    /**
     * The creator id uses precision 13, narrower than the 16 used for the place and service ids
     * here.
     */
    @Column(name = "USERS_ID_CREATED_BY", precision = 13)
    public Long getUsersIdCreatedBy() {
        return usersIdCreatedBy;
    }

    public void setActiveFrom(Date activeFrom) {
        this.activeFrom = activeFrom;
    }

    public void setActiveTo(Date activeTo) {
        this.activeTo = activeTo;
    }

    public void setClientMissionNumber(String clientMissionNumber) {
        this.clientMissionNumber = clientMissionNumber;
    }

    public void setInfo(String info) {
        this.info = info;
    }

    public void setInterval(Integer interval) {
        this.interval = interval;
    }

    public void setMissionNumber(Long missionNumber) {
        this.missionNumber = missionNumber;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public void setPlanned(Integer planned) {
        this.planned = planned;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public void setUsersIdCreatedBy(Long usersIdCreatedBy) {
        this.usersIdCreatedBy = usersIdCreatedBy;
    }

}
