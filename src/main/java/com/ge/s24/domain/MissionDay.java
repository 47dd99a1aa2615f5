/*
 * Maps a MISSION_DAY row: for one mission, a weekday code, a planned duration, an active date
 * range and an optional time window. The class also holds a static table that turns the stored
 * weekday codes into Weekday values.
 */
package com.ge.s24.domain;

import com.mc.framework.date.Weekday;
import com.mc.framework.db.AbstractDomain;
import com.mc.framework.db.annotations.Column;
import com.mc.framework.db.annotations.Table;
import com.mc.framework.db.annotations.Temporal;
import com.mc.framework.db.annotations.TemporalType;

import java.util.Date;
import java.util.HashMap;

@Table(name = "MISSION_DAY")
public class MissionDay extends AbstractDomain {

	private static final long serialVersionUID = 1L;

	/**
	 * The map is filled once when the class loads. It is public and not final, so any caller can
	 * change it for every user of the class.
	 */
	public static HashMap<Integer, Weekday> weekdayMap;
	
	
	static {
		weekdayMap = new HashMap<>();
		// The codes start at Monday: 1 maps to MONDAY and 7 to SUNDAY. This differs from
		// java.util.Calendar, where Sunday is 1. Any code outside 1 to 7, such as 0, gives null
		// from get.
		weekdayMap.put(1, Weekday.MONDAY);
		weekdayMap.put(2, Weekday.TUESDAY);
		weekdayMap.put(3, Weekday.WEDNESDAY);
		weekdayMap.put(4, Weekday.THURSDAY);
		weekdayMap.put(5, Weekday.FRIDAY);
		weekdayMap.put(6, Weekday.SATURDAY);
		weekdayMap.put(7, Weekday.SUNDAY);
	}

	private Date activeFrom;
	private Date activeTo;
	private Integer dayofweek;
	private Long missionId;
	private Integer planDuration;
	/**
	 * The time window is stored as TIMESTAMP and may be null, while the active range is DATE and
	 * required.
	 */
	private Date timeFrom;
	private Date timeTo;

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
	
	@Column(name = "DAYOFWEEK", nullable = false, precision = 1)
	public Integer getDayofweek() {
		return dayofweek;
	}
	
	@Column(name = "MISSION_ID", nullable = false, precision = 16)
	public Long getMissionId() {
		return missionId;
	}
	
	/**
	 * Precision 5 allows at most five digits.
	 */
	@Column(name = "PLAN_DURATION", nullable = false, precision = 5)
	public Integer getPlanDuration() {
		return planDuration;
	}
	
	@Column(name = "TIME_FROM")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getTimeFrom() {
		return timeFrom;
	}
	
	@Column(name = "TIME_TO")
	@Temporal(TemporalType.TIMESTAMP)
	public Date getTimeTo() {
		return timeTo;
	}

	public void setActiveFrom(Date activeFrom) {
		this.activeFrom = activeFrom;
	}

	public void setActiveTo(Date activeTo) {
		this.activeTo = activeTo;
	}
	
	public void setDayofweek(Integer dayofweek) {
		this.dayofweek = dayofweek;
	}

	public void setMissionId(Long missionId) {
		this.missionId = missionId;
	}

	public void setPlanDuration(Integer planDuration) {
		this.planDuration = planDuration;
	}
	
	public void setTimeFrom(Date timeFrom) {
		this.timeFrom = timeFrom;
	}
	
	public void setTimeTo(Date timeTo) {
		this.timeTo = timeTo;
	}
}
