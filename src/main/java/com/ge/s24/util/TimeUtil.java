package com.ge.s24.util;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class TimeUtil
{
	/**
	 * Duration text in hours and minutes, e.g. 450 gives "7:30".
	 */
	public static String minuteToHour(int minutes)
	{
		String sign = minutes < 0 ? "-" : "";
		int abs = Math.abs(minutes);
		return sign + (abs / 60) + ":" + String.format(Locale.ROOT, "%02d", abs % 60);
	}

	/**
	 * Like minuteToHour(int), with " h" appended when withUnit is set. Null gives an empty text.
	 */
	public static String minuteToHour(Integer minutes, boolean withUnit)
	{
		if (minutes == null)
		{
			return "";
		}
		return minuteToHour(minutes.intValue()) + (withUnit ? " h" : "");
	}

	/**
	 * A date of today whose time of day is the given number of minutes, for time pickers that show
	 * a duration.
	 */
	public static Date getDateFromMinutes(int minutes)
	{
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, minutes / 60);
		cal.set(Calendar.MINUTE, minutes % 60);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}

	public static int getMinuteOfDay(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		return cal.get(Calendar.HOUR_OF_DAY) * 60 + cal.get(Calendar.MINUTE);
	}

	/**
	 * The date of day with the time of day (hours, minutes, seconds, millis) of time.
	 */
	public static Date copyTimeToDate(Date day, Date time)
	{
		Calendar timeCal = Calendar.getInstance();
		timeCal.setTime(time);
		Calendar cal = Calendar.getInstance();
		cal.setTime(day);
		cal.set(Calendar.HOUR_OF_DAY, timeCal.get(Calendar.HOUR_OF_DAY));
		cal.set(Calendar.MINUTE, timeCal.get(Calendar.MINUTE));
		cal.set(Calendar.SECOND, timeCal.get(Calendar.SECOND));
		cal.set(Calendar.MILLISECOND, timeCal.get(Calendar.MILLISECOND));
		return cal.getTime();
	}

	public static Date removeSecondsFromDateTime(Date date)
	{
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		return cal.getTime();
	}
}
