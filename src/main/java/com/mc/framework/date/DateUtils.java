package com.mc.framework.date;

import java.util.Calendar;
import java.util.Date;

public class DateUtils
{
	/**
	 * @return a new Date of the same day at 00:00:00.000
	 */
	public static Date truncateTime(Date date)
	{
		return new DateTime(date).truncateTime().getDate();
	}

	/**
	 * @return a new Date of the same time of day on 1970-01-01
	 */
	public static Date truncateDate(Date date)
	{
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(date);
		calendar.set(1970, Calendar.JANUARY, 1);

		return calendar.getTime();
	}
}
