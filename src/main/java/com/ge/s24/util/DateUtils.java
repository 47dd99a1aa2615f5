/*
 * Does work-day arithmetic over java.util.Calendar and the framework DateTime. isWorkDay rules a
 * date out by its weekend flags and, optionally, a holiday calendar. getWorkDayWithDiff walks one
 * day at a time and counts only the days that isWorkDay accepts. Holiday lookup turns a German
 * country display name into the English name used as a HolidayCalendar constant, and falls back to
 * GERMANY.
 */
package com.ge.s24.util;

import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;

import de.galgtonold.jollydayandroid.HolidayCalendar;
import de.galgtonold.jollydayandroid.HolidayManager;

import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class DateUtils
{
    public static final String DEFAULT_COUNTRY = "GERMANY";

    /**
     * This short form never checks holidays, so only the weekend flags can make a day non-working.
     */
    public static boolean isWorkDay(Date date, boolean satRelevant, boolean sunRelevant)
    {
        return isWorkDay(date, satRelevant, sunRelevant, false, DEFAULT_COUNTRY);
    }

    public static boolean isWorkDay(Date date, boolean satRelevant, boolean sunRelevant, boolean holRelevant,
                                    String country)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // A weekend day is rejected only when its flag is false. Every other day reaches the
        // holiday check, which runs only when holRelevant is set.
        if (cal.get(java.util.Calendar.DAY_OF_WEEK) == Calendar.SUNDAY && !sunRelevant)
        {
            return false;
        }
        if (cal.get(java.util.Calendar.DAY_OF_WEEK) == Calendar.SATURDAY && !satRelevant)
        {
            return false;
        }
        else if (holRelevant && isHoliday(date, country))
        {
            return false;
        }
        else
        {
            return true;
        }
    }

    private static boolean isHoliday(Date date, String country)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Enum.valueOf throws IllegalArgumentException when the upper-cased translated name
        // matches no HolidayCalendar constant.
        return HolidayManager.getInstance(HolidayCalendar.valueOf(getTranslatedCountryName(country).toUpperCase()))
                .isHoliday(cal, "");
    }

    private static String getTranslatedCountryName(String country)
    {
        if (country != null)
        {
            Locale translaten = Locale.UK;
            Locale langDe = Locale.GERMANY;

            // Finds the locale whose country name shown in German equals the argument, then
            // returns that country's name shown in UK English; for example, Deutschland becomes
            // Germany. Null or unmatched input falls back to GERMANY.
            for (Locale locale : Locale.getAvailableLocales())
            {
                if (locale.getDisplayCountry(langDe).equals(country))
                {
                    return locale.getDisplayCountry(translaten);
                }
            }
        }

        return DEFAULT_COUNTRY;
    }

    public static Date getNextMonday(Date date)
    {
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);

        // Adding seven days before finding that week's Monday gives the Monday of the following
        // week, even when the input is itself a Monday.
        Date nextWeek = new DateTime(date).add(DateTimeUnits.DAY, 7).truncateTime().getDate();

        return getStartDateMonday(nextWeek);
    }

    /**
     * Get the monday from the week of anotherday
     * 
     * @param anotherday
     * @return mondayDate
     */
    public static Date getStartDateMonday(Date anotherday)
    {
        Date monday = new DateTime(anotherday).gotoFirstDayOfWeek().getDate(); // default Monday

        Calendar cal = Calendar.getInstance();
        cal.setTime(monday);
        int weekDay = cal.get(Calendar.DAY_OF_WEEK);

        if (weekDay == Calendar.SUNDAY)
        {
            return new DateTime(monday).add(DateTimeUnits.DAY, 1).getDate();
        }

        return monday;
    }

    /**
     * Moves the start date by the given number of work days.
     * 
     * @param startDate
     *            Optional start date. if null current date is taken
     * @param workDayDifference
     *            the difference in work days (if negative subtraction of work days)
     * @param saturdayGroup
     *            6 or more counts saturdays as work days, 7 also sundays
     * @return the resulting work day without time
     */
    public static Date getWorkDayWithDiff(Date startDate, int workDayDifference, int saturdayGroup)
    {
        if (startDate == null)
        {
            startDate = new DateTime().truncateTime().getDate();
        }

        boolean moveUp = false;
        if (workDayDifference > 0)
        {
            moveUp = true;
        }

        DateTime dt = new DateTime(startDate);
        boolean satRelevant = saturdayGroup >= 6;
        boolean sunRelevant = saturdayGroup == 7;
        // Each step moves one calendar day and counts it only if it is a work day. Starting on a
        // Friday with difference 1 and saturdayGroup 5, Saturday and Sunday are skipped and Monday
        // is returned.
        while (Math.abs(workDayDifference) > 0)
        {
            dt = dt.add(DateTimeUnits.DAY, moveUp ? 1 : -1);
            if (isWorkDay(dt.getDate(), satRelevant, sunRelevant))
            {
                if (moveUp)
                {
                    workDayDifference--;
                }
                else
                {
                    workDayDifference++;
                }
            }
        }

        return dt.truncateTime().getDate();
    }
}
