/*
 * Adds the id of the owning flex mission and its own planned duration, stored in
 * FLEX_MISSION_ASSIGNMENT, to the shared assignment fields.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name="FLEX_MISSION_ASSIGNMENT")
public class FlexMissionAssignment extends AbstractMissionAssignment {
    private static final long serialVersionUID = 1L;
    
    private Long flexMissionId;
    
    /**
     * Uses the same five-digit column as FlexMission.planDuration but is kept per assignment, so
     * it can differ from the mission's value.
     */
    private Integer planDuration;
    
    @Column(name="FLEX_MISSION_ID", nullable = false, precision = 16)
    public Long getFlexMissionId() {
        return flexMissionId;
    }
    
    
    @Column(name="PLAN_DURATION", nullable = false, precision = 5)
    public Integer getPlanDuration() {
        return planDuration;
    }
    
    
    public void setFlexMissionId(Long flexMissionId) {
        this.flexMissionId = flexMissionId;
    }
    
    
    public void setPlanDuration(Integer planDuration) {
        this.planDuration = planDuration;
    }
}
