/*
 * Reads and resets servicedays and their statuses through the Dao and Database helpers, building
 * SQL over the serviceday table joined with mission assignments, missions, services, places and
 * answer tables. Every method is static and the class keeps no state of its own; the only shared
 * lock is the class monitor that getServicedayStatus takes. resetServiceday is the main write
 * path: it clears a serviceday's reported columns, then deletes its time and answer rows, child
 * tables first, then its picture folders. resetServicedaysAfterSynchro runs it for each serviceday
 * whose status is RESETED_AUTO. Date parameters are passed as text in yyyy-MM-dd HH:mm:ss form.
 */
package com.ge.s24.dao;

import com.ge.s24.Application;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.util.FileSystemCleanup;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServicedayDao {

    /** Limits to servicedays having at least one article of an 'article_sortiment' answer */
    public static final String LATEST_REAL_SORTIMENT_CONSTRAINT = ""
                                                                      + " AND sd.id IN ("
                                                                      + "  SELECT sd2.id"
                                                                      + "  FROM serviceday sd2"
                                                                      + "  JOIN answer a ON sd2.id = a.serviceday_id AND a.deleted = 0"
                                                                      + "  JOIN question q ON a.question_id = q.id AND q.deleted = 0 AND q.type = 'article_sortiment'"
                                                                      + "  JOIN answer_article aa ON a.id = aa.answer_id AND aa.deleted = 0"
                                                                      + "  WHERE sd.id = sd2.id"
                                                                      + "  GROUP BY sd2.id HAVING COUNT(aa.id) > 0 ) ";

    /**
     * Ends with "WHERE id = ", so the caller must append the serviceday id, as resetServiceday
     * does. It nulls the reported date, times, location, duration, distance and cancel fields,
     * sets success back to 1 and sets the dispo, retoure, stock, photo and signature flags to 0.
     */
    public static final String RESET_SERVICEDAY_SQL =
        "UPDATE serviceday SET real_date = null, real_time_from = null, real_time_to = null, users_id_reported = null, "
            + "reported_stamp = null, lat = null, lng = null,  original_duration = null, duration = null, distance = null, "
            + "users_id_reported = null, reported_via = null, success = 1, canceled = null, canceled_comment = null, "
            + "dispo = 0, retoure = 0, stock = 0, photo = 0, signature = 0 WHERE id = ";

    /**
     * Same lookup as the two-argument overload, with no extra condition.
     */
    public static Serviceday getLatestReal(Serviceday serviceday) {
        return getLatestReal(serviceday, "");
    }

    /**
     * additionalCondition is pasted verbatim into the WHERE clause, so it must be empty or begin
     * with AND; Dao.readObject maps the single row that ORDER BY real_date DESC LIMIT 1 leaves.
     */
    public static Serviceday getLatestReal(Serviceday serviceday, String additionalCondition) {
        return Dao.readObject(Serviceday.class, getLatestRealSql(serviceday, additionalCondition));
    }

    /**
     * Selects the most recently reported serviceday (real_date set) at the same place and service,
     * excluding the given serviceday itself and requiring a non-deleted mission assignment and
     * mission.
     */
    private static String getLatestRealSql(Serviceday serviceday, String additionalCondition) {
        // 53*7 is concatenated into the SQLite modifier '-371 day', so only servicedays planned
        // within the last 371 days are considered.
        return "SELECT sd.*"
                   + "FROM serviceday sd "
                   + "JOIN mission_assignment ma "
                   + "   ON sd.mission_assignment_id = ma.id "
                   + "   AND ma.deleted = 0 "
                   + "JOIN mission m "
                   + "   ON ma.mission_id = m.id "
                   + "   AND m.deleted = 0 "
                   + "WHERE sd.place_id = " + serviceday.getPlaceId() + " "
                   + " AND sd.service_id = " + serviceday.getServiceId() + " "
                   + " AND sd.plan_date >= date('now','-'||(53*7)|| ' day') "
                   + " AND sd.deleted = 0 "
                   + " AND sd.real_date IS NOT NULL "
                   + " AND sd.id != " + serviceday.getId() + " "
                   + " " + additionalCondition + " "
                   + "ORDER BY real_date DESC LIMIT 1";
    }

    /**
     * Counts other servicedays, on any non-deleted assignment of the same mission and person,
     * whose real_date falls on the same calendar day as date. The timestamp is formatted with its
     * time, but DATE() on both sides compares only the day, so 08:00 and 14:30 on one day match.
     * sd.id != sd2.id keeps the given serviceday from matching itself.
     */
    public static boolean hasServicedayAlreadyARealDateForThePerson(Serviceday serviceday, Date date) {
        return Dao.readValueLong("SELECT COUNT(*) FROM serviceday sd "
                                 + " JOIN mission_assignment ma "
                                 + "   ON sd.mission_assignment_id = ma.id "
                                 + " JOIN mission_assignment ma2 "
                                 + "   ON ma.mission_id = ma2.mission_id "
                                 + "   AND ma.person_id = ma2.person_id "
                                 + "   AND ma2.deleted = 0 "
                                 + " JOIN serviceday sd2 "
                                 + "   ON ma2.id = sd2.mission_assignment_id "
                                 + "   AND DATE(sd2.real_date) = DATE( ? ) "
                                 + "   AND sd.id != sd2.id "
                                 + " WHERE sd.id = ? ",
                                 new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(date),
                                 ""+serviceday.getId())
               > 0;
    }

    /**
     * Compares each row's mod_stamp with the stamp Application holds for the last servicedays
     * synchronisation. Any change after that stamp returns true, and deleted rows are included.
     */
    public static boolean hasUnsynchedServicedays() {
        return Dao.readValueLong("SELECT count(*) FROM serviceday WHERE mod_stamp > " + Application.getLastSynchedServicedayModStamp()) > 0;
    }

    /**
     * Returns the non-deleted status row for the serviceday, or creates and saves one on first
     * access. The method is synchronized on the class, so two callers asking at once cannot both
     * find no row and each insert one.
     */
    public static synchronized ServicedayStatus getServicedayStatus(Serviceday serviceday) {
        ServicedayStatus result = Dao.readObject(ServicedayStatus.class, "SELECT * FROM serviceday_status WHERE deleted = 0 AND serviceday_id = ?", "" + serviceday.getId());
        if (result == null) {
            result = new ServicedayStatus();
            result.setServicedayId(serviceday.getId());
            //derive the initial status from the serviceday's real date and start time
            if (serviceday.getRealDate() != null) {
                // A set real date takes precedence over a start time, so a serviceday that has
                // both becomes DONE, not STARTED.
                result.setStatus(ServicedayStatus.STATUS.DONE.name());
            }
            else if (serviceday.getRealTimeFrom() != null) {
                result.setStatus(ServicedayStatus.STATUS.STARTED.name());
            }
            else {
                result.setStatus(ServicedayStatus.STATUS.CREATED.name());
            }
            // Saved at once, so later calls find this row instead of creating another.
            Dao.save(result);
        }
        return result;
    }

    /** Returns count of non-deleted serviceday statuses matching given status */
    public static long getServicedayStatusCount(ServicedayStatus.STATUS status) {
        // The enum's name() is the bound parameter, so the stored status text must equal the
        // constant name; a null status throws a NullPointerException before any query runs.
        return Dao.readValueLong("SELECT count(*) FROM serviceday_status WHERE deleted = 0 AND status = ?", status.name());
    }

    /**
     * Lists servicedays planned for date whose service has a check-in radius and whose place
     * belongs to the place orga placeOrgaId, matched either as its own id or as its
     * place_global_id. They must also have no status row yet, or a status of CREATED, RESETED or
     * RESETED_AUTO. The plan date is compared with = against the full formatted date and time, so
     * a stored plan_date matches only if it equals that text exactly.
     */
    public static List<Serviceday> getAllServicedaysToCheckInBySameMarketAndPlanDate(Date date, long placeOrgaId) {
        return Dao.readObjects(Serviceday.class,
                                 "SELECT sd.* FROM serviceday sd "
                                     + " JOIN service s on sd.service_id = s.id AND s.radius_check_in_meter IS NOT NULL "
                                     + " JOIN place p on sd.place_id = p.id "
                                     + " JOIN place_orga po on p.place_orga_id = po.id "
                                     + " LEFT JOIN serviceday_status ss ON sd.id = ss.serviceday_id AND ss.deleted = 0 "
                                     + " WHERE sd.plan_date = ? AND sd.deleted = 0 "
                                     + " AND (po.place_global_id = ? OR po.id = ?) "
                                     + " AND (ss.id IS NULL OR ss.status IN ('CREATED', 'RESETED', 'RESETED_AUTO'))",
                                 new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(date),
                                 placeOrgaId + "", placeOrgaId + "");

    }

    /** NOTE: All from now - to future! */
    public static List<Serviceday> getCheckedInServicedaysByMissionIdFromNow(long missionId) {
        // Returns the mission's servicedays that have a CHECKED_IN status row and a plan_date at
        // or after the current moment. The status constant is concatenated into the SQL as text,
        // while the mission id and the current time are bound parameters.
        return Dao.readObjects(Serviceday.class,
                                 "SELECT sd.* FROM serviceday sd "
                                     + "JOIN mission_assignment ma ON sd.mission_assignment_id = ma.id "
                                     + "   AND ma.mission_id = ? "
                                     + "JOIN serviceday_status ss ON sd.id = ss.serviceday_id "
                                     + "   AND ss.status = '" + ServicedayStatus.STATUS.CHECKED_IN + "' "
                                     + "WHERE sd.plan_date >= ? AND sd.deleted = 0",
                                 missionId+"",
                                 new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN).format(new Date()));
    }

    /**
     * Returns true if no answers exist for the serviceday
     */
    public static boolean hasServicedayNoAnswers(long serviceDayId) {
        // Counts every answer row of the serviceday with no deleted filter, so a serviceday whose
        // answers are only marked deleted still counts as having answers.
        return Dao.readValueLong("SELECT count(*) FROM answer WHERE serviceday_id = ?", "" + serviceDayId) == 0;
    }

    /**
     * Resets a serviceday that has no real date and is not connected to an invoice/payment:
     * clears its reported values, deletes its times and answers and removes its answer pictures.
     */
    public static void resetServiceday(long serviceDayId) {

        //lets go for some required checks
        final Serviceday serviceday = Dao.read(serviceDayId, Serviceday.class);
        // Leaves the serviceday untouched when it has a real date or is linked to an invoice or
        // payment; it is reset only when all three are null.
        if (serviceday.getRealDate() != null || serviceday.getInvoiceId() != null || serviceday.getPaymentId() != null) {
            return;
        }

        //sub selects of the answer ids
        final String ANSWER_FILTER = getAnswerFilter(serviceDayId);
        // The filters are nested SQL text, not id lists. For serviceday 42 this yields " SELECT id
        // FROM al_answer WHERE answer_id IN ( SELECT id FROM answer WHERE serviceday_id = 42 ) ",
        // which each statement that uses it evaluates again.
        final String AL_ANSWER_FILTER = getAnswerFilterByTable(ANSWER_FILTER, "al_answer");
        final String FP_ANSWER_FILTER = getAnswerFilterByTable(ANSWER_FILTER, "fp_answer");

        //clear reported values of the serviceday
        Database.getDatabase().execSQL(RESET_SERVICEDAY_SQL + serviceDayId);

        //reset serviceday_time
        Database.getDatabase().execSQL("DELETE FROM serviceday_time WHERE serviceday_id = " + serviceDayId);
        //reset al_
        Database.getDatabase().execSQL("DELETE FROM al_answer_option WHERE al_answer_id IN (" + AL_ANSWER_FILTER + ") ");
        // The options are deleted before their al_answer rows because their filter selects from
        // al_answer; deleting al_answer first would make the option filter match nothing.
        Database.getDatabase().execSQL("DELETE FROM al_answer WHERE id IN (" + AL_ANSWER_FILTER + ") ");
        //reset fp_
        Database.getDatabase().execSQL("DELETE FROM fp_answer_option WHERE fp_answer_id IN (" + FP_ANSWER_FILTER + ") ");
        Database.getDatabase().execSQL("DELETE FROM fp_answer WHERE id IN (" + FP_ANSWER_FILTER + ") ");
        //reset answer
        Database.getDatabase().execSQL("DELETE FROM answer_article WHERE answer_id IN (" + ANSWER_FILTER + ") ");
        Database.getDatabase().execSQL("DELETE FROM answer_option WHERE answer_id IN (" + ANSWER_FILTER + ") ");
        // The answer rows are deleted only after answer_article, answer_option and the al_ and fp_
        // tables, because every earlier filter resolves its ids through this table.
        Database.getDatabase().execSQL("DELETE FROM answer WHERE serviceday_id = " + serviceDayId);
        Database.getDatabase().execSQL("DELETE FROM za_answer WHERE serviceday_id = " + serviceDayId);

        //delete images
        FileSystemCleanup.deleteDirectory(AbstractAnswerViewHelper.getPicturesFolder("answer-pictures", serviceDayId));
        // Pictures are removed from both the answer-pictures and the answer-pictures-synch folders
        // of the serviceday, after the database rows are gone.
        FileSystemCleanup.deleteDirectory(AbstractAnswerViewHelper.getPicturesFolder("answer-pictures-synch", serviceDayId));
    }
    
    /**
     * Wraps the answer subselect so that it returns the ids of rows in tableName that point to one
     * of those answers.
     */
    private static String getAnswerFilterByTable(String answerFilter, String tableName){
        return " SELECT id FROM " + tableName + " "
                                        + "    WHERE answer_id IN "
                                        + "    (" + answerFilter + ") ";
    }

    /**
     * Returns SQL text selecting the id of every answer of the serviceday, deleted ones included;
     * callers embed it inside IN (...).
     */
    public static String getAnswerFilter(long serviceDayId) {
        return " SELECT id FROM answer WHERE serviceday_id = " + serviceDayId + " ";
    }

    /**
     * Resets all non-deleted servicedays with status RESETED_AUTO
     */
    public static void resetServicedaysAfterSynchro() {
        // Each matching serviceday still passes through resetServiceday's checks, so any with a
        // real date, invoice or payment is skipped. The status rows are read here and not changed
        // by this method.
        for (Serviceday serviceday : Dao.readObjects(Serviceday.class,
                                                       "SELECT sd.* FROM serviceday sd "
                                                           + " JOIN serviceday_status ss ON sd.id = ss.serviceday_id "
                                                           + " AND ss.deleted = 0 "
                                                           + " AND ss.status IN ('RESETED_AUTO') "
                                                           + " WHERE sd.deleted = 0 ")) {
            resetServiceday(serviceday.getId());
        }
    }

}
