/*
 * Holds one row of the SERVICEDAY table, linking a person, a place and a service by their ids and
 * carrying plan and real dates and times, durations, distance, coordinates, cancellation and
 * reporting data. The constructor sets the five status flag fields to 0 through resetStatusFlags,
 * so a fresh instance already satisfies their nullable=false columns. getSuccess reports a null
 * field as 1, and getServicedayStatus hands the whole object to ServicedayDao to obtain its
 * ServicedayStatus. The remaining accessors read and write single fields, with @Column and
 * @Temporal annotations on the getters defining the mapping.
 */
package com.ge.s24.domain;

import com.ge.s24.dao.ServicedayDao;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Index;
import com.mc.framework.db.annotations.Indexes;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;

/**
 * Separate indexes on real_date and plan_date serve lookups by either date column.
 */
@Indexes({
        @Index(name = "SERVICEDAY_real", columns = "real_date"),
        @Index(name = "SERVICEDAY_plan", columns = "plan_date")
})
@Table(name = "SERVICEDAY")
public class Serviceday extends AbstractDomain {
    private static final long serialVersionUID = 1L;
    
    // Cancellation is held as a text value of up to 20 characters plus a free comment of up to
    // 100, not as a boolean flag.
    private String canceled;
    private String canceledComment;
    private Integer distance;
    private Integer duration;
    private Long flexMissionAssignmentId;
    private Long invoiceId;
    
    private Double lat;
    private Double lng;
    private Long missionAssignmentId;
    
    // originalDuration and originalPlanDate sit beside duration and planDate as separate columns;
    // nothing in this class copies values between them, so whatever fills them must do so
    // explicitly.
    private Integer originalDuration;
    private Date originalPlanDate; 
    
    private Long paymentId;
    
    private Long personId;
    private Long placeId;
    private Date planDate;
    private Integer planDuration;
    private Date planTimeFrom;
    private Date planTimeTo;
    private Date realDate;
    private Date realTimeFrom;
    private Date realTimeTo;
    
    private Date reportedStamp;
    private String reportedVia;
    
    private Long serviceId;
    private Integer success;
    private Long usersIdReported;
    
    // Runs resetStatusFlags so that dispo, retoure, stock, photo and signature start at 0 rather
    // than null; without this call they would be null on new instances although their columns are
    // nullable=false. success is left null and reads as 1.
    public Serviceday(){
        this.resetStatusFlags();
    }
    
    
    // A null success reads as 1, not 0. Example: on a new instance getSuccess() returns 1; after
    // setSuccess(0) it returns 0; after setSuccess(null) it returns 1 again.
    @Column(name = "SUCCESS", nullable = false, precision = 1)
    public Integer getSuccess() {
        return this.success == null?1:this.success.intValue();
    }
    
    
    /**
     * Reset status flags to 0
     */
    public void resetStatusFlags(){
        // Public, so callers can also clear the flags on an existing instance; it overwrites all
        // five flags with 0 whatever their current values and leaves success untouched.
        this.dispo = 0;
        this.retoure = 0;
        this.stock = 0;
        this.photo = 0;
        this.signature = 0;
    }


    // Not backed by a field: every call passes this object to the static
    // ServicedayDao.getServicedayStatus and returns its result, with nothing cached here; unlike
    // the mapped getters it carries no @Column annotation.
    public ServicedayStatus getServicedayStatus(){
        return ServicedayDao.getServicedayStatus(this);
    }
    
    /**
     * Status flags
     */
    private Integer dispo;
    // These flag fields are declared after the constructor but, having no initialisers, keep the 0
    // set by resetStatusFlags; each maps to a one-digit nullable=false column.
    private Integer retoure;
    private Integer stock;
    private Integer photo;
    private Integer signature;
    
    
    @Column(name="CANCELED", length=20)
    public String getCanceled() {
        return canceled;
    }

    @Column(name="CANCELED_COMMENT", length=100)
    public String getCanceledComment() {
        return canceledComment;
    }

    @Column(name="DISPO", precision=1, nullable=false)
    public Integer getDispo() {
        return dispo;
    }

    @Column(name="DISTANCE", precision=4)
    public Integer getDistance() {
        return distance;
    }

    @Column(name="DURATION", precision=4)
    public Integer getDuration() {
        return duration;
    }

    @Column(name="FLEX_MISSION_ASSIGNMENT_ID", precision=16)
    public Long getFlexMissionAssignmentId() {
        return flexMissionAssignmentId;
    }

    @Column(name="INVOICE_ID", precision=16)
    public Long getInvoiceId() {
        return invoiceId;
    }
    
    // lat and lng are Doubles mapped with precision 9 and scale 6, allowing six decimal places;
    // both are nullable and null until set.
    @Column(name="LAT", precision=9, scale=6)
    public Double getLat() {
        return lat;
    }

    @Column(name="LNG", precision=9, scale=6)
    public Double getLng() {
        return lng;
    }


    @Column(name="MISSION_ASSIGNMENT_ID", precision=16)
    public Long getMissionAssignmentId() {
        return missionAssignmentId;
    }   
    
    @Column(name="ORIGINAL_DURATION", precision=4)
    public Integer getOriginalDuration() {
        return originalDuration;
    }

    // Mapped as DATE, like planDate and realDate, while the plan and real time fields use
    // TIMESTAMP, so day and time of day are kept in separate columns.
    @Column(name = "ORIGINAL_PLAN_DATE")
    @Temporal(TemporalType.DATE)
    public Date getOriginalPlanDate() {
        return originalPlanDate;
    }  
    
    @Column(name = "PAYMENT_ID", precision=16)
    public Long getPaymentId() {
        return paymentId;
    }

    @Column(name = "PERSON_ID", nullable=false, precision=16)
    public Long getPersonId() {
        return personId;
    }

    @Column(name = "PHOTO", nullable=false, precision=1)
    public Integer getPhoto() {
        return photo;
    }

    @Column(name = "PLACE_ID", nullable=false, precision=16)
    public Long getPlaceId() {
        return placeId;
    }

    // planDate is required and indexed, while realDate is nullable and indexed as well.
    @Column(name = "PLAN_DATE", nullable=false)
    @Temporal(TemporalType.DATE)
    public Date getPlanDate() {
        return planDate;
    }

    // planDuration is required, while duration and originalDuration are nullable; all three are
    // four-digit numbers.
    @Column(name = "PLAN_DURATION", nullable=false, precision=4)
    public Integer getPlanDuration() {
        return planDuration;
    }

    // The plan window runs from planTimeFrom to planTimeTo; both are nullable TIMESTAMP columns
    // and nothing here checks their order.
    @Column(name = "PLAN_TIME_FROM")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getPlanTimeFrom() {
        return planTimeFrom;
    }

    @Column(name = "PLAN_TIME_TO")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getPlanTimeTo() {
        return planTimeTo;
    }

    @Column(name="REAL_DATE")
    @Temporal(TemporalType.DATE)
    public Date getRealDate() {
        return realDate;
    }

    @Column(name = "REAL_TIME_FROM")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getRealTimeFrom() {
        return realTimeFrom;
    }

    @Column(name = "REAL_TIME_TO")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getRealTimeTo() {
        return realTimeTo;
    }

    @Column(name = "REPORTED_STAMP")
    @Temporal(TemporalType.TIMESTAMP)
    public Date getReportedStamp() {
        return reportedStamp;
    }

    @Column(name = "REPORTED_VIA", length=30)
    public String getReportedVia() {
        return reportedVia;
    }

    @Column(name = "RETOURE", nullable=false, precision=1)
    public Integer getRetoure() {
        return retoure;
    }

    @Column(name = "SERVICE_ID", nullable=false, precision=16)
    public Long getServiceId() {
        return serviceId;
    }

    @Column(name = "SIGNATURE", nullable=false, precision=1)
    public Integer getSignature() {
        return signature;
    }

    @Column(name = "STOCK", nullable=false, precision=1)
    public Integer getStock() {
        return stock;
    }
    
    @Column(name = "USERS_ID_REPORTED", precision=16)
    public Long getUsersIdReported() {
        return usersIdReported;
    }

    public void setCanceled(String canceled) {
        this.canceled = canceled;
    }

    public void setCanceledComment(String canceledComment) {
        this.canceledComment = canceledComment;
    }

    // Setters store values without checks; passing null to setDispo or the other flag setters
    // undoes the 0 set by the constructor.
    public void setDispo(Integer dispo) {
        this.dispo = dispo;
    }

    public void setDistance(Integer distance) {
        this.distance = distance;
    }

    public void setDuration(Integer duration) {
        this.duration = duration;
    }

    public void setFlexMissionAssignmentId(Long flexMissionAssignmentId) {
        this.flexMissionAssignmentId = flexMissionAssignmentId;
    }

    public void setInvoiceId(Long invoiceId) {
        this.invoiceId = invoiceId;
    }

    public void setLat(Double lat) {
        this.lat = lat;
    }

    public void setLng(Double lng) {
        this.lng = lng;
    }

    public void setMissionAssignmentId(Long missionAssignmentId) {
        this.missionAssignmentId = missionAssignmentId;
    }

    public void setOriginalDuration(Integer originalDuration) {
        this.originalDuration = originalDuration;
    }

    public void setOriginalPlanDate(Date originalPlanDate) {
        this.originalPlanDate = originalPlanDate;
    }

    public void setPaymentId(Long paymentId) {
        this.paymentId = paymentId;
    }

    public void setPersonId(Long personId) {
        this.personId = personId;
    }

    public void setPhoto(Integer photo) {
        this.photo = photo;
    }

    public void setPlaceId(Long placeId) {
        this.placeId = placeId;
    }

    public void setPlanDate(Date planDate) {
        this.planDate = planDate;
    }

    public void setPlanDuration(Integer planDuration) {
        this.planDuration = planDuration;
    }

    public void setPlanTimeFrom(Date planTimeFrom) {
        this.planTimeFrom = planTimeFrom;
    }

    public void setPlanTimeTo(Date planTimeTo) {
        this.planTimeTo = planTimeTo;
    }

    public void setRealDate(Date realDate) {
        this.realDate = realDate;
    }

    public void setRealTimeFrom(Date realTimeFrom) {
        this.realTimeFrom = realTimeFrom;
    }

    public void setRealTimeTo(Date realTimeTo) {
        this.realTimeTo = realTimeTo;
    }

    public void setReportedStamp(Date reportedStamp) {
        this.reportedStamp = reportedStamp;
    }

    public void setReportedVia(String reportedVia) {
        this.reportedVia = reportedVia;
    }

    public void setRetoure(Integer retoure) {
        this.retoure = retoure;
    }

    public void setServiceId(Long serviceId) {
        this.serviceId = serviceId;
    }

    public void setSignature(Integer signature) {
        this.signature = signature;
    }

    public void setStock(Integer stock) {
        this.stock = stock;
    }

    // Accepts null, which getSuccess then reports as 1.
    public void setSuccess(Integer success) {
        this.success = success;
    }
    
    
    public void setUsersIdReported(Long usersIdReported) {
        this.usersIdReported = usersIdReported;
    }


}
