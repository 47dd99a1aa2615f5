package com.mc.framework.date;

import java.util.Calendar;

public enum Weekday
{
	MONDAY(Calendar.MONDAY),
	TUESDAY(Calendar.TUESDAY),
	WEDNESDAY(Calendar.WEDNESDAY),
	THURSDAY(Calendar.THURSDAY),
	FRIDAY(Calendar.FRIDAY),
	SATURDAY(Calendar.SATURDAY),
	SUNDAY(Calendar.SUNDAY);

	/**
	 * The Calendar.DAY_OF_WEEK value of the day.
	 */
	public final int calendarUnit;

	private Weekday(int calendarUnit)
	{
		this.calendarUnit = calendarUnit;
	}

	/**
	 * @param calendarUnit a Calendar.DAY_OF_WEEK value
	 * @return the matching day
	 */
	public static Weekday byCalendarUnit(int calendarUnit)
	{
		for (Weekday weekday : values())
		{
			if (weekday.calendarUnit == calendarUnit)
			{
				return weekday;
			}
		}

		throw new IllegalArgumentException("No weekday for the calendar unit " + calendarUnit);
	}
}
