/*
 * Stand-in for de.galgtonold.jollydayandroid.HolidayManager (the Android port of jollyday, which no
 * registry serves). It keeps only what the app calls and hands on to de.jollyday.HolidayManager of
 * jollyday 0.5.10.
 */
package de.galgtonold.jollydayandroid;

import java.util.Calendar;

public final class HolidayManager {

	private final de.jollyday.HolidayManager manager;

	private HolidayManager(de.jollyday.HolidayManager manager) {
		this.manager = manager;
	}

	public static HolidayManager getInstance(HolidayCalendar calendar) {
		return new HolidayManager(de.jollyday.HolidayManager.getInstance(calendar.calendar));
	}

	public boolean isHoliday(Calendar calendar, String... args) {
		return manager.isHoliday(calendar, args);
	}
}
