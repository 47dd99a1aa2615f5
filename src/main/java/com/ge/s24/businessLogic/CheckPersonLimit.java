/*
 * Decides whether planning extra minutes of work for a person on a date would break that person's
 * daily or monthly planned-work limit, returning a localized error message or null. check loads
 * the Person, cuts the date to midnight and passes the person's global id to checkDay, and calls
 * checkMonth only when the day passes. Both checks sum plan_duration of non-deleted service days
 * for every person row sharing that global id, counting only services with limit_person_hours = 1.
 * They compare the total with an hour limit from person_global, converted to minutes, or with a
 * fixed minute default.
 */
package com.ge.s24.businessLogic;

import android.database.Cursor;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.domain.Person;
import com.ge.s24.util.TimeUtil;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.math.BigDecimal;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CheckPersonLimit {

    /**
     * Converts hour-based limits from person_global into minutes.
     */
    private static final int HOUR_IN_MINUTE = 60;
    /**
     * Default daily limit in minutes (600 = 10 hours), used when the day limit is null or cannot
     * be parsed.
     */
    private static final int DAY_WORK_LIMIT = 600;
    /**
     * Default monthly limit in minutes (12480 = 208 hours), used when the month limit is null or
     * cannot be parsed.
     */
    private static final int MONTH_WORK_LIMIT = 12480;

    public static String check(Date date, long personId, int planDuration) {
        Person person = Dao.read(personId, Person.class);
        // Truncation makes the formatted parameter end in 00:00:00, which checkDay compares with
        // plan_date by exact equality.
        Date planDate = new DateTime(date).truncateTime().getDate();
        String error = checkDay(planDate, person.getPersonGlobalId(), planDuration);
        // The month is checked only after the day passes, so at most one message comes back, and
        // the day message wins.
        if (error == null) {
            error = checkMonth(planDate, person.getPersonGlobalId(), planDuration);
        }
        return error;
    }

    static String checkDay(Date date, long personGlobalId, int planDuration) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

        // SUM without GROUP BY yields exactly one row even with no matches, so moveToFirst always
        // lands on a row; both columns are then null.
        String query = "SELECT SUM(sd.plan_duration) duration, pg.person_hour_day_limit " +
                "FROM serviceday sd " +
                "JOIN person p " +
                "  ON sd.person_id = p.id " +
                " AND p.person_global_id = ? " +
                "JOIN person_global pg " +
                "\tON p.person_global_id = pg.id " +
                "JOIN service s " +
                "  ON s.id = sd.service_id " +
                " AND s.limit_person_hours = 1 " +
                "WHERE sd.plan_date = ? " +
                " AND sd.deleted = 0 ";

        String[] param = new String[]{"" + personGlobalId, dateFormat.format(date)};

        Cursor c = Database.rawQuery(query, param);
        c.moveToFirst();
        String duration = c.getString(0);
        String limit = c.getString(1);
        c.close();

        // A null sum (no matching service days) or unparsable text counts as zero minutes already
        // planned.
        int durationMinute = 0;
        try {
            if (duration != null) {
                durationMinute = Integer.parseInt(duration);
            }
        } catch (NumberFormatException ex) {
            durationMinute = 0;
        }

        int limitMinute = DAY_WORK_LIMIT;
        try {
            if (limit != null) {
                // The limit is in hours and may be fractional, for example 7.5 becomes 450
                // minutes; intValue drops any fractional minute.
                Float fLimitMinute = BigDecimal.valueOf(Double.parseDouble(limit)).floatValue() * HOUR_IN_MINUTE;
                limitMinute = BigDecimal.valueOf(fLimitMinute).intValue();
            }
        } catch (NumberFormatException ex) {
            limitMinute = DAY_WORK_LIMIT;
        }

        // Example: 420 minutes planned plus 240 new gives 660, which is over 600, so the message
        // shows the 600 limit and the 60-minute excess. A total equal to the limit passes.
        int sumMinute = durationMinute + planDuration;
        if (sumMinute > limitMinute) {
            String errorMsg = Application.getAppContext().getString(R.string.assignment_exceeds_person_day_limit, TimeUtil.minuteToHour(limitMinute), TimeUtil.minuteToHour(sumMinute - limitMinute));
            return errorMsg;
        }
        return null;
    }

    static String checkMonth(Date date, long personGlobalId, int planDuration) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        // strftime('%Y-%m') reduces both plan_date and the parameter to year and month, so every
        // day of the calendar month counts.
        String queryMonth = "SELECT SUM(sd.plan_duration) duration, person_hour_month_limit " +
                "FROM serviceday sd " +
                "JOIN person p " +
                "  ON sd.person_id = p.id " +
                " AND p.person_global_id = ? " +
                "JOIN person_global pg " +
                "\tON p.person_global_id = pg.id " +
                "JOIN service s " +
                "  ON s.id = sd.service_id " +
                " AND s.limit_person_hours = 1 " +
                "WHERE " +
                "\tstrftime('%Y-%m',sd.plan_date) = strftime('%Y-%m',?)  " +
                " AND sd.deleted = 0 ";

        String[] paramMonth = new String[]{"" + personGlobalId, dateFormat.format(date)};

        Cursor c = Database.rawQuery(queryMonth, paramMonth);
        c.moveToFirst();
        String durationMonth = c.getString(0);
        String limitMonth = c.getString(1);
        c.close();

        int durationMinute = 0;
        try {
            if (durationMonth != null) {
                durationMinute = Integer.parseInt(durationMonth);
            }
        } catch (NumberFormatException ex) {
            durationMinute = 0;
        }

        int limitMinute = MONTH_WORK_LIMIT;
        try {
            if (limitMonth != null) {
                // Same hour-to-minute conversion as the day check, for example 160 hours becomes
                // 9600 minutes.
                Float fLimitMinute = BigDecimal.valueOf(Double.parseDouble(limitMonth)).floatValue() * HOUR_IN_MINUTE;
                limitMinute = BigDecimal.valueOf(fLimitMinute).intValue();
            }
        } catch (NumberFormatException ex) {
            limitMinute = MONTH_WORK_LIMIT;
        }

        int sumMinute = durationMinute + planDuration;
        // Example: 12000 planned plus 600 new gives 12600, which is over the 12480 default by 120
        // minutes.
        if (sumMinute > limitMinute) {
            String errorMsg = Application.getAppContext().getString(R.string.assignment_exceeds_person_month_limit, TimeUtil.minuteToHour(limitMinute), TimeUtil.minuteToHour(sumMinute - limitMinute));
            return errorMsg;
        }
        return null;
    }
}
