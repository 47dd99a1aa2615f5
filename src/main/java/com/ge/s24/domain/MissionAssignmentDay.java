/*
 * Maps a MISSION_ASSIGNMENT_DAY row: for one mission assignment, a day-of-week code and a planned
 * duration. All three columns are required.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "MISSION_ASSIGNMENT_DAY")
public class MissionAssignmentDay extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	private Integer dayofweek;
	private Long missionAssignmentId;
	private Integer planDuration;

	/**
	 * A one-digit code. MissionDay.weekdayMap turns the codes 1 to 7 into weekdays.
	 */
	@Column(name = "DAYOFWEEK", nullable = false, precision = 1)
	public Integer getDayofweek() {
		return dayofweek;
	}
	
	@Column(name = "MISSION_ASSIGNMENT_ID", nullable = false, precision = 16)
	public Long getMissionAssignmentId() {
		return missionAssignmentId;
	}
	
	/**
	 * Precision 5 allows at most five digits, so values up to 99999. The unit is not fixed here.
	 */
	@Column(name = "PLAN_DURATION", nullable = false, precision = 5)
	public Integer getPlanDuration() {
		return planDuration;
	}

	public void setDayofweek(Integer dayofweek) {
		this.dayofweek = dayofweek;
	}

	public void setMissionAssignmentId(Long missionAssignmentId) {
		this.missionAssignmentId = missionAssignmentId;
	}

	public void setPlanDuration(Integer planDuration) {
		this.planDuration = planDuration;
	}

}
