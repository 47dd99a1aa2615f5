/*
 * Binds the inherited assignment fields to the MISSION_ASSIGNMENT table and adds the required
 * mission id they belong to.
 */
package com.ge.s24.domain;

import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "MISSION_ASSIGNMENT")
public class MissionAssignment extends AbstractMissionAssignment {

	private static final long serialVersionUID = 1L;
	
	private Long missionId;

	@Column(name = "MISSION_ID", nullable = false, precision = 16)
	public Long getMissionId() {
		return missionId;
	}

	public void setMissionId(Long missionId) {
		this.missionId = missionId;
	}





}
