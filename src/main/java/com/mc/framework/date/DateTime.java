package com.mc.framework.date;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/**
 * A mutable point in time in the default time zone. The changing methods change this object and return it, so calls can be
 * chained; copy with new DateTime(getDate()) to keep the old value.
 */
public class DateTime implements Comparable<DateTime>
{
	private final Calendar calendar = Calendar.getInstance();

	/**
	 * Now.
	 */
	public DateTime()
	{
	}

	public DateTime(Date date)
	{
		calendar.setTime(date);
	}

	public DateTime(long timestamp)
	{
		calendar.setTimeInMillis(timestamp);
	}

	/**
	 * Parses "yyyy-MM-dd HH:mm:ss" (as stored in the database) or "yyyy-MM-dd".
	 *
	 * @throws IllegalArgumentException if the text has neither form
	 */
	public static DateTime parse(String text)
	{
		String pattern = text.length() == 10 ? "yyyy-MM-dd" : "yyyy-MM-dd HH:mm:ss";

		try
		{
			return new DateTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
		}
		catch (ParseException e)
		{
			throw new IllegalArgumentException("Invalid date '" + text + "', expected " + pattern, e);
		}
	}

	/**
	 * Sets the time to 00:00:00.000.
	 */
	public DateTime truncateTime()
	{
		calendar.set(Calendar.HOUR_OF_DAY, 0);
		calendar.set(Calendar.MINUTE, 0);
		calendar.set(Calendar.SECOND, 0);
		calendar.set(Calendar.MILLISECOND, 0);
		return this;
	}

	/**
	 * Adds the amount (negative to subtract) of the unit.
	 */
	public DateTime add(DateTimeUnits unit, int amount)
	{
		calendar.add(unit.calendarField, amount);
		return this;
	}

	public DateTime setHourOfDay(int hourOfDay)
	{
		calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		return this;
	}

	/**
	 * Goes back to the first day of the week of the default locale (Monday in Germany); the time stays.
	 */
	public DateTime gotoFirstDayOfWeek()
	{
		int daysAfterFirst = (calendar.get(Calendar.DAY_OF_WEEK) - calendar.getFirstDayOfWeek() + 7) % 7;
		calendar.add(Calendar.DAY_OF_MONTH, -daysAfterFirst);
		return this;
	}

	/**
	 * Goes on to the last day of the week of the default locale (Sunday in Germany); the time stays.
	 */
	public DateTime gotoLastDayOfWeek()
	{
		gotoFirstDayOfWeek();
		calendar.add(Calendar.DAY_OF_MONTH, 6);
		return this;
	}

	/**
	 * @return a new Date, not changed by later changes of this object
	 */
	public Date getDate()
	{
		return calendar.getTime();
	}

	/**
	 * @return the milliseconds since 1970-01-01 00:00:00 UTC
	 */
	public long getTimestamp()
	{
		return calendar.getTimeInMillis();
	}

	public Weekday getDayOfWeek()
	{
		return Weekday.byCalendarUnit(calendar.get(Calendar.DAY_OF_WEEK));
	}

	public int getHourOfDay()
	{
		return calendar.get(Calendar.HOUR_OF_DAY);
	}

	public int getMinuteOfHour()
	{
		return calendar.get(Calendar.MINUTE);
	}

	public boolean before(DateTime other)
	{
		return getTimestamp() < other.getTimestamp();
	}

	public boolean after(DateTime other)
	{
		return getTimestamp() > other.getTimestamp();
	}

	/**
	 * @return the period from this point in time to the other one
	 */
	public TimePeriod getPeriodTo(DateTime other)
	{
		return new TimePeriod(getDate(), other.getDate());
	}

	@Override
	public int compareTo(DateTime other)
	{
		return Long.compare(getTimestamp(), other.getTimestamp());
	}

	@Override
	public boolean equals(Object other)
	{
		return other instanceof DateTime && getTimestamp() == ((DateTime) other).getTimestamp();
	}

	@Override
	public int hashCode()
	{
		return Long.valueOf(getTimestamp()).hashCode();
	}
}
