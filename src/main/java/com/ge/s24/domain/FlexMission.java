/*
 * Adds four planning numbers, stored in FLEX_MISSION, to the shared mission fields: minimum days,
 * planned duration, visits per period and working days. All four columns are required.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name="FLEX_MISSION")
public class FlexMission extends AbstractMission {
    private static final long serialVersionUID = 1L;
    
    private Integer minDays;
    
    /**
     * Precision 5 allows up to five digits, wider than the three-digit minDays and visitsInPeriod.
     */
    private Integer planDuration;
    
    private Integer visitsInPeriod;
    
    /**
     * Only one digit fits, so values above 9 can't be stored.
     */
    private Integer workingDays;
    
    @Column(name="MIN_DAYS", nullable = false, precision = 3)
    public Integer getMinDays() {
        return minDays;
    }
    
    
    @Column(name="PLAN_DURATION", nullable = false, precision = 5)
    public Integer getPlanDuration() {
        return planDuration;
    }


    @Column(name="VISITS_IN_PERIOD", nullable = false, precision = 3)
    public Integer getVisitsInPeriod() {
        return visitsInPeriod;
    }
    
    
    @Column(name="WORKING_DAYS", nullable = false, precision = 1)
    public Integer getWorkingDays() {
        return workingDays;
    }
    
    public void setMinDays(Integer minDays) {
        this.minDays = minDays;
    }    
    
    public void setPlanDuration(Integer planDuration) {
        this.planDuration = planDuration;
    }


    public void setVisitsInPeriod(Integer visitsInPeriod) {
        this.visitsInPeriod = visitsInPeriod;
    }
    
    
    public void setWorkingDays(Integer workingDays) {
        this.workingDays = workingDays;
    }
}
