package com.mc.framework.date;

import java.util.Calendar;

public enum DateTimeUnits
{
	MINUTE(Calendar.MINUTE),
	HOUR(Calendar.HOUR_OF_DAY),
	DAY(Calendar.DAY_OF_MONTH),
	MONTH(Calendar.MONTH);

	/**
	 * The Calendar field of the unit.
	 */
	public final int calendarField;

	private DateTimeUnits(int calendarField)
	{
		this.calendarField = calendarField;
	}
}
