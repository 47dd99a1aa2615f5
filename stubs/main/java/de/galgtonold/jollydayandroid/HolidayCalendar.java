/*
 * Stand-in for de.galgtonold.jollydayandroid.HolidayCalendar (the Android port of jollyday, which no
 * registry serves). It keeps only what the app calls and hands on to de.jollyday.HolidayCalendar of
 * jollyday 0.5.10.
 */
package de.galgtonold.jollydayandroid;

public final class HolidayCalendar {

	final de.jollyday.HolidayCalendar calendar;

	private HolidayCalendar(de.jollyday.HolidayCalendar calendar) {
		this.calendar = calendar;
	}

	/**
	 * Like the enum's valueOf: throws IllegalArgumentException for an unknown calendar name.
	 */
	public static HolidayCalendar valueOf(String name) {
		return new HolidayCalendar(de.jollyday.HolidayCalendar.valueOf(name));
	}
}
