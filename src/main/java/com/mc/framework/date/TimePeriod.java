package com.mc.framework.date;

import java.util.Calendar;
import java.util.Date;

/**
 * The period between two instants, from before to.
 */
public class TimePeriod
{
	private final Date from;
	private final Date to;

	public TimePeriod(Date from, Date to)
	{
		this.from = from;
		this.to = to;
	}

	/**
	 * Counts the changes of the unit between the two instants, e.g. for DAY the midnights passed: 23:00 to 01:00 of the next
	 * day is 1, 00:00 to 23:59 of the same day is 0.
	 *
	 * @param unit the unit to count
	 * @return the number of changes, 0 if to is not after from
	 */
	public long getChanges(DateTimeUnits unit)
	{
		Calendar calendar = truncate(from, unit);
		Calendar end = truncate(to, unit);
		long changes = 0;

		while (calendar.before(end))
		{
			calendar.add(unit.calendarField, 1);
			changes++;
		}

		return changes;
	}

	/**
	 * @return a Calendar at the start of the unit that holds the date
	 */
	private static Calendar truncate(Date date, DateTimeUnits unit)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);

		// each unit clears the fields below it, the smaller units included
		switch (unit)
		{
		case MONTH:
			calendar.set(Calendar.DAY_OF_MONTH, 1);
		case DAY:
			calendar.set(Calendar.HOUR_OF_DAY, 0);
		case HOUR:
			calendar.set(Calendar.MINUTE, 0);
		case MINUTE:
			calendar.set(Calendar.SECOND, 0);
			calendar.set(Calendar.MILLISECOND, 0);
		}

		return calendar;
	}
}
