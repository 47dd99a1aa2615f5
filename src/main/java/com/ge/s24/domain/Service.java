/*
 * Holds one row of the SERVICE table: per-service settings for payment limits, default durations,
 * GPS tracking, check-in radius, feedback rules and cost center. Each property is a private field
 * with a plain getter and setter, and the column mapping is declared by @Column annotations on the
 * getters rather than on the fields. Five getters report a null field as 0, while the rest return
 * the field as stored, so columns declared nullable=false still need their values set before the
 * object is written. Flags appear in two forms: Integer fields mapped to one-digit columns, and
 * primitive boolean fields that cannot be null.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "SERVICE")
public class Service extends AbstractDomain {
    private static final long serialVersionUID = 1L;

    /**
     * Integer one-digit flag columns such as this one are returned as stored, so a new instance
     * reads null here until the setter is called, even though the column is declared
     * nullable=false.
     */
    private Integer active;
    private Long activityTypeId;
    private String adhocRoles;
    private Long clientId;
    private String costCenter;
    private Integer defaultDuration;
    private String defaultPaymentType;
    /**
     * Primitive boolean fields start as false and can never be null, unlike the Integer flags
     * around them; their columns are declared with precision 1.
     */
    private boolean feedbackAllowedOnHolidayAndSunday;
    private Integer forceGpsTracking;
    private Integer internal;
    private boolean limitPersonHours;
    /**
     * maxPayment and minPayment are Float fields mapped with precision 5 and scale 2; nothing in
     * this class requires either to be set or compares one with the other.
     */
    private Float maxPayment;
    private Float minPayment;
    private String name;
    private String options;

    private Integer paymentMinutesNoSuccess; // if serviceday is not successful,
                                             // person is paid for this amount
                                             // of minutes

    private boolean payment;
    private boolean planDateChangeable;
    private Integer radiusCheckInMeter; // radius in which
                                        // person
                                        // has to be at the place for
                                        // successful serviceday start
    private Integer sapActivityType;
    private Integer sendServicedayPdf;
    private Integer servicedayTime;
    /**
     * Starts at 0, but the setter accepts null; the getter still reads such a null as 0.
     */
    private Integer servicedayTimeNoSuccess = 0;
    private Integer shortTermContractAllowed;
    private Integer silentGpsTracking;
    private Integer trackDistance;
    private String type;

    /**
     * Initialised to 0 like servicedayTimeNoSuccess; a later setAdditionalExpenditure(null) still
     * reads back as 0 through the getter.
     */
    private Integer additionalExpenditure = 0;


    /**
     * A stored null is reported as 0, which keeps the value in line with the nullable=false
     * column. Example: after setServicedayTimeNoSuccess(null) this returns 0, after
     * setServicedayTimeNoSuccess(2) it returns 2.
     */
    @Column(name = "SERVICEDAY_TIME_NO_SUCCESS", nullable = false, precision = 1)
    public Integer getServicedayTimeNoSuccess() {
        return servicedayTimeNoSuccess == null ? 0 : servicedayTimeNoSuccess;
    }


    /**
     * The field stays null until set, but callers never see null here because the getter
     * substitutes 0.
     */
    @Column(name = "SEND_SERVICEDAY_PDF", precision = 1)
    public Integer getSendServicedayPdf() {
        return sendServicedayPdf == null ? 0 : sendServicedayPdf;
    }

    /**
     * Zusatzaufwand
     */
    @Column(name = "ADDITIONAL_EXPENDITURE", precision = 1)
    public Integer getAdditionalExpenditure() {
        return additionalExpenditure == null ? 0 : additionalExpenditure;
    }

    /**
     * The column is declared nullable, yet the getter folds null into 0, so code reading through
     * the getter cannot tell an unset value from an explicit 0.
     */
    @Column(name = "SILENT_GPS_TRACKING", nullable = true, precision = 1)
    public Integer getSilentGpsTracking() {
        return silentGpsTracking == null ? 0 : silentGpsTracking;
    }

    /**
     * Same null-to-0 rule as getSilentGpsTracking: setForceGpsTracking(null) reads back as 0.
     */
    @Column(name = "FORCE_GPS_TRACKING", nullable = true, precision = 1)
    public Integer getForceGpsTracking() {
        return forceGpsTracking == null ? 0 : forceGpsTracking;
    }

    @Column(name = "ACTIVE", nullable = false, precision = 1)
    public Integer getActive() {
        return this.active;
    }

    /**
     * Mapped as a 16-digit non-null number; the Long is returned as stored, so it is null until
     * set, and the same holds for clientId.
     */
    @Column(name = "ACTIVITY_TYPE_ID", nullable = false, precision = 16)
    public Long getActivityTypeId() {
        return this.activityTypeId;
    }

    @Column(name = "ADHOC_ROLES", length = 100)
    public String getAdhocRoles() {
        return this.adhocRoles;
    }

    @Column(name = "CLIENT_ID", nullable = false, precision = 16)
    public Long getClientId() {
        return this.clientId;
    }

    /**
     * Non-null text column limited to 10 characters; the setter does not trim or check the length,
     * so the limit is not enforced in this class.
     */
    @Column(name = "COST_CENTER", nullable = false, length = 10)
    public String getCostCenter() {
        return this.costCenter;
    }

    /**
     * Four-digit non-null number returned as stored; unlike the null-to-0 getters above, there is
     * no default.
     */
    @Column(name = "DEFAULT_DURATION", nullable = false, precision = 4)
    public Integer getDefaultDuration() {
        return this.defaultDuration;
    }

    @Column(name = "DEFAULT_PAYMENT_TYPE", length = 10)
    public String getDefaultPaymentType() {
        return this.defaultPaymentType;
    }

    @Column(name = "INTERNAL", nullable = false, precision = 1)
    public Integer getInternal() {
        return this.internal;
    }

    @Column(name = "MAX_PAYMENT", precision = 5, scale = 2)
    public Float getMaxPayment() {
        return this.maxPayment;
    }

    @Column(name = "MIN_PAYMENT", precision = 5, scale = 2)
    public Float getMinPayment() {
        return this.minPayment;
    }

    @Column(name = "NAME", nullable = false, length = 100)
    public String getName() {
        return this.name;
    }

    /**
     * Free text of up to 1000 characters, returned and stored unchanged; no parsing of its content
     * happens in this class.
     */
    @Column(name = "OPTIONS", length = 1000)
    public String getOptions() {
        return this.options;
    }

    /**
     * Returned as stored from a nullable column, so callers must handle null here rather than
     * expecting 0 as with getServicedayTimeNoSuccess.
     */
    @Column(name = "PAYMENT_MINUTES_NO_SUCCESS", precision = 4, nullable = true)
    public Integer getPaymentMinutesNoSuccess() {
        return this.paymentMinutesNoSuccess;
    }

    /**
     * Nullable and returned as stored; an unset radius comes back as null, not 0.
     */
    @Column(name = "RADIUS_CHECK_IN_METER", precision = 8, nullable = true)
    public Integer getRadiusCheckInMeter() {
        return this.radiusCheckInMeter;
    }

    /**
     * Four-digit non-null column; the value is passed through without any range check.
     */
    @Column(name = "SAP_ACTIVITY_TYPE", nullable = false, precision = 4)
    public Integer getSapActivityType() {
        return this.sapActivityType;
    }

    /**
     * servicedayTime has neither an initial value nor a null fallback, while
     * getServicedayTimeNoSuccess defaults to 0.
     */
    @Column(name = "SERVICEDAY_TIME", nullable = false, precision = 1)
    public Integer getServicedayTime() {
        return this.servicedayTime;
    }

    @Column(name = "SHORT_TERM_CONTRACT_ALLOWED", nullable = false, precision = 1)
    public Integer getShortTermContractAllowed() {
        return this.shortTermContractAllowed;
    }

    @Column(name = "TRACK_DISTANCE", nullable = false, precision = 1)
    public Integer getTrackDistance() {
        return this.trackDistance;
    }

    @Column(name = "TYPE", nullable = false, length = 20)
    public String getType() {
        return this.type;
    }

    /**
     * The column name is given explicitly in the annotation and differs from the property name, so
     * renaming the getter does not rename the column.
     */
    @Column(name = "ALLOW_FEEDBACK_HOLIDAY_SUNDAY", nullable = false, precision = 1, scale = 0)
    public boolean isFeedbackAllowedOnHolidayAndSunday() {
        return this.feedbackAllowedOnHolidayAndSunday;
    }

    @Column(name = "LIMIT_PERSON_HOURS", nullable = false, precision = 1, scale = 0)
    public boolean isLimitPersonHours() {
        return limitPersonHours;
    }

    @Column(name = "PAYMENT", nullable = false, precision = 1, scale = 0)
    public boolean isPayment() {
        return this.payment;
    }

    /**
     * Only the column name is given here; unlike the other boolean columns, no nullable, precision
     * or scale is declared.
     */
    @Column(name = "PLAN_DATE_CHANGEABLE")
    public boolean isPlanDateChangeable() {
        return this.planDateChangeable;
    }

    public void setActive(Integer active) {
        this.active = active;
    }

    public void setActivityTypeId(Long activityTypeId) {
        this.activityTypeId = activityTypeId;
    }

    /**
     * Stores any value including null; the defaulting to 0 happens only on read, in
     * getAdditionalExpenditure.
     */
    public void setAdditionalExpenditure(Integer additionalExpenditure) {
        this.additionalExpenditure = additionalExpenditure;
    }

    public void setAdhocRoles(String adhocRoles) {
        this.adhocRoles = adhocRoles;
    }

    public void setClientId(Long clientId) {
        this.clientId = clientId;
    }

    public void setCostCenter(String costCenter) {
        this.costCenter = costCenter;
    }

    public void setDefaultDuration(Integer defaultDuration) {
        this.defaultDuration = defaultDuration;
    }

    public void setDefaultPaymentType(String defaultPaymentType) {
        this.defaultPaymentType = defaultPaymentType;
    }

    public void setFeedbackAllowedOnHolidayAndSunday(boolean feedbackAllowedOnHolidayAndSunday) {
        this.feedbackAllowedOnHolidayAndSunday = feedbackAllowedOnHolidayAndSunday;
    }

    public void setForceGpsTracking(Integer forceGpsTracking) {
        this.forceGpsTracking = forceGpsTracking;
    }

    public void setInternal(Integer internal) {
        this.internal = internal;
    }

    public void setLimitPersonHours(boolean limitPersonHours) {
        this.limitPersonHours = limitPersonHours;
    }

    public void setMaxPayment(Float maxPayment) {
        this.maxPayment = maxPayment;
    }

    public void setMinPayment(Float minPayment) {
        this.minPayment = minPayment;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public void setPayment(boolean payment) {
        this.payment = payment;
    }

    public void setPaymentMinutesNoSuccess(Integer paymentMinutesNoSuccess) {
        this.paymentMinutesNoSuccess = paymentMinutesNoSuccess;
    }

    public void setPlanDateChangeable(boolean planDateChangeable) {
        this.planDateChangeable = planDateChangeable;
    }

    public void setRadiusCheckInMeter(Integer radiusCheckInMeter) {
        this.radiusCheckInMeter = radiusCheckInMeter;
    }

    public void setSapActivityType(Integer sapActivityType) {
        this.sapActivityType = sapActivityType;
    }

    public void setSendServicedayPdf(Integer sendServicedayPdf) {
        this.sendServicedayPdf = sendServicedayPdf;
    }

    public void setServicedayTime(Integer servicedayTime) {
        this.servicedayTime = servicedayTime;
    }

    public void setServicedayTimeNoSuccess(Integer servicedayTimeNoSuccess) {
        this.servicedayTimeNoSuccess = servicedayTimeNoSuccess;
    }

    public void setShortTermContractAllowed(Integer shortTermContractAllowed) {
        this.shortTermContractAllowed = shortTermContractAllowed;
    }

    public void setSilentGpsTracking(Integer silentGpsTracking) {
        this.silentGpsTracking = silentGpsTracking;
    }

    public void setTrackDistance(Integer trackDistance) {
        this.trackDistance = trackDistance;
    }

    public void setType(String type) {
        this.type = type;
    }

}
