/*
 * Lists the seven weekdays with German names and abbreviations. Each pairs a Monday-first number
 * from 1 to 7 with the framework Weekday calendar unit, so a day can be looked up by either one.
 */
package com.ge.s24.util;

import com.mc.framework.date.DateTime;
import com.mc.framework.date.Weekday;

import java.util.Date;

public enum DayOfWeek
{
    Mon("Mo", "Montag", 1, Weekday.MONDAY.calendarUnit),
    Tue("Di", "Dienstag", 2, Weekday.TUESDAY.calendarUnit),
    Wed("Mi", "Mittwoch", 3, Weekday.WEDNESDAY.calendarUnit),
    Thu("Do", "Donnertag", 4, Weekday.THURSDAY.calendarUnit),
    Fri("Fr", "Freitag", 5, Weekday.FRIDAY.calendarUnit),
    Sat("Sa", "Samstag", 6, Weekday.SATURDAY.calendarUnit),
    Sun("So", "Sonntag", 7, Weekday.SUNDAY.calendarUnit);

    int num;

    int calNum;

    String dayAbbr;

    String day;

    private DayOfWeek(String dayAbbr, String day, int num, int calNum)
    {
        this.num = num;
        this.dayAbbr = dayAbbr;
        this.day = day;
        this.calNum = calNum;
    }

    /**
     * Searches by the Monday-first number; values outside 1 to 7 return null.
     */
    public static DayOfWeek get(int num)
    {
        for (DayOfWeek dayOfWeek : DayOfWeek.values())
        {
            if (dayOfWeek.num == num)
            {
                return dayOfWeek;
            }
        }

        return null;
    }

    /**
     * Converts the date to the framework weekday's calendar unit and returns the constant carrying
     * the same unit, or null if none does.
     */
    public static DayOfWeek get(Date date)
    {
        int calendarUnit = new DateTime(date).getDayOfWeek().calendarUnit;

        for (DayOfWeek dayOfWeek : DayOfWeek.values())
        {
            if (calendarUnit == dayOfWeek.calNum)
            {
                return dayOfWeek;
            }
        }

        return null;
    }

    public int getCalendarUnit()
    {
        return calNum;
    }

    public String getDay()
    {
        return day;
    }

    public String getDayAbbr()
    {
        return dayAbbr;
    }

    public int getNum()
    {
        return num;
    }
}
