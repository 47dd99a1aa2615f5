package com.mc.framework.date;

import static org.junit.Assert.assertEquals;

import java.text.SimpleDateFormat;
import java.util.Locale;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

public class DateTimeTest
{
	private Locale defaultLocale;

	@Before
	public void setGermanLocale()
	{
		defaultLocale = Locale.getDefault();
		Locale.setDefault(Locale.GERMANY);
	}

	@After
	public void restoreLocale()
	{
		Locale.setDefault(defaultLocale);
	}

	@Test
	public void parseReadsTheDatabaseFormat() throws Exception
	{
		DateTime dateTime = DateTime.parse("2024-03-14 17:45:30");

		assertEquals(new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse("2024-03-14 17:45:30"), dateTime.getDate());
		assertEquals(17, dateTime.getHourOfDay());
		assertEquals(45, dateTime.getMinuteOfHour());
		assertEquals(Weekday.THURSDAY, dateTime.getDayOfWeek());
	}

	@Test
	public void addChangesTheObjectItself()
	{
		DateTime dateTime = DateTime.parse("2024-02-28 23:30:00");

		dateTime.add(DateTimeUnits.DAY, 1);
		assertEquals(DateTime.parse("2024-02-29 23:30:00"), dateTime);

		dateTime.add(DateTimeUnits.MINUTE, 31).add(DateTimeUnits.MONTH, -1);
		assertEquals(DateTime.parse("2024-02-01 00:01:00"), dateTime);
	}

	@Test
	public void truncateTimeGoesToMidnight()
	{
		assertEquals(DateTime.parse("2024-03-14 00:00:00"), DateTime.parse("2024-03-14 17:45:30").truncateTime());
	}

	@Test
	public void weekRunsFromMondayToSundayInGermany()
	{
		assertEquals(DateTime.parse("2024-03-11 17:45:30"), DateTime.parse("2024-03-14 17:45:30").gotoFirstDayOfWeek());
		assertEquals(DateTime.parse("2024-03-17 17:45:30"), DateTime.parse("2024-03-14 17:45:30").gotoLastDayOfWeek());
		assertEquals(DateTime.parse("2024-03-11 08:00:00"), DateTime.parse("2024-03-17 08:00:00").gotoFirstDayOfWeek());
	}
}
