/*
 * Maps a MISSION_ARTICLE row that links a mission id to an article number. Both values are
 * required.
 */
package com.ge.s24.domain;

import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;

@Table(name = "MISSION_ARTICLE")
public class MissionArticle extends AbstractDomain {

	private static final long serialVersionUID = 1L;
	
	private Long missionId;
	private String num;
	
	@Column(name = "MISSION_ID", nullable = false, precision = 16)
	public Long getMissionId() {
		return missionId;
	}
	/**
	 * The number is text of up to 15 characters, so leading zeros are kept.
	 */
	@Column(name = "NUM", nullable = false, length = 15)
	public String getNum() {
		return num;
	}
	public void setMissionId(Long missionId) {
		this.missionId = missionId;
	}
	public void setNum(String num) {
		this.num = num;
	}

}
