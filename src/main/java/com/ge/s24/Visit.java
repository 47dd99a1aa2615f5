/*
 * Holds one row of a visit list. The column aliases in the generated SQL match the public fields,
 * and each reader fills the rows through Dao.readContainerObjects. Readers combine two queries:
 * generateServicedayStatment returns planned servicedays, from both mission and flex-mission
 * assignments, for the logged-in users or the users they stand in for.
 * generateFastMissionsStatment adds unplanned fast missions at places of the same organisation on
 * days that have a serviceday. The where fragment appears in both union halves of the first query,
 * so its parameters are passed twice there and once for the second. compareTo sorts open visits
 * before completed ones and then by start time.
 */
package com.ge.s24;

import com.ge.s24.domain.Serviceday;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

public class Visit implements Serializable, Comparable<Visit> {

  private static final long serialVersionUID = 1L;

  public long serviceday_id;
  public long client_id;
  public String client;
  public long organisation_id;
  public String organisation;
  public long place_id;
  /**
   * Filled with the global place id, or with the place organisation id when there is none; visits
   * are grouped by it.
   */
  public long place_og_id;
  public String place_name;
  public String place_street;
  public String place_city;
  public long service_id;
  public String service;
  public Date real_date;
  public Date original_plan_date;
  public Date plan_date;
  /**
   * Filled with the real start time if set, otherwise the planned start, and likewise for time_to.
   */
  public Date time_from;
  public Date time_to;
  public Date real_time_from;
  public int duration;
  /**
   * Set to 1 only for rows from generateFastMissionsStatment and to 0 for servicedays.
   */
  public int fast_mission;
  /**
   * Taken from serviceday_status and defaulting to 'CREATED' when no undeleted status row exists;
   * it is never set for fast-mission rows.
   */
  public String status;
  public String canceled;
  /**
   * Set to 1 when the assigned user is not among Application.getUsersIds(), that is, when the
   * visit is covered as a substitute.
   */
  public int substitute;
  public long mission_id;
  public long mod_stamp;

  /**
   * Groups the overdue visits by place plus plan date. The key joins place_og_id with the Date's
   * toString, so visits at place 12 on the same day share the key "12" followed by that date text.
   * The groups keep the order in which each key first appears, which follows the query's sort by
   * date, city and service.
   */
  public static ArrayList<List<Visit>> getGroupedOverdueVisits() {
    ArrayList<List<Visit>> overdueVisitsGroupedByObject = new ArrayList<List<Visit>>();
    List<Visit> visitList = readOverdueVisits();
    HashMap<String,List<Visit>> hashMap = new HashMap<String, List<Visit>>();
    for (Visit visit : visitList) {
      String key = ""+visit.place_og_id+visit.plan_date;
      List<Visit> list = hashMap.get(key);
      if (list == null) {
        list = new ArrayList<Visit>();
        overdueVisitsGroupedByObject.add(list);
        hashMap.put(key, list);
      }
      list.add(visit);
    }
    return overdueVisitsGroupedByObject;
  }

  /**
   * Lists the open servicedays and fast missions of one object on one day. The object id is
   * matched against both the global id and the organisation id. The six servicedays arguments
   * cover the three placeholders in each union half; the fast-mission query needs three.
   */
  public static List<Visit> readOverdueVisits(Date selectedDate, Long selectedObjectId) {
    String selectStmt = generateServicedayStatment(" sd.plan_date = ?  AND sd.real_date IS NULL   AND sd.deleted = 0   AND (po.place_global_id = ? OR po.id = ?)", " ORDER BY time_from ");
    // The day is truncated to 00:00:00 and formatted as text, so plan_date must equal that exact
    // value.
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
    List<Visit> overdueVisits =
        Dao.readContainerObjects(
                Visit.class, selectStmt,
                sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
                ""+selectedObjectId,
                ""+selectedObjectId,
                sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
                ""+selectedObjectId,
                ""+selectedObjectId
        );

    selectStmt = generateFastMissionsStatment(" sd.plan_date = ?  AND sd.real_date IS NULL   AND sd.deleted = 0   AND (po.place_global_id = ? OR po.id = ?)");

    overdueVisits.addAll(
        Dao.readContainerObjects(
                Visit.class, selectStmt,
                sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
                ""+selectedObjectId,
                ""+selectedObjectId
        )
    );
    return overdueVisits;
  }

  /**
   * Covers open, undeleted servicedays planned from the first of the current month up to
   * yesterday, using SQLite's 'now'. Fast missions are not included, so the count below leaves
   * them out as well.
   */
  public static List<Visit> readOverdueVisits() {
    String selectStmt = generateServicedayStatment(
        "  DATE(sd.plan_date) BETWEEN DATE('now', 'start of month') AND DATE('now','-1 day') " +
            " AND sd.real_date IS NULL " +
            "  AND sd.deleted = 0 ", "ORDER BY plan_date ASC, place_city, service ");

    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
    List<Visit> overdueVisits = Dao.readContainerObjects(
        Visit.class, selectStmt);
    return overdueVisits;
  }

  public static int getOverdueVisitsCount() {
    return readOverdueVisits().size();
  }

  /**
   * Uses the real date of completed visits and the plan date of open ones, so a done visit is
   * listed on the day it was carried out. Two arguments serve the union halves and one serves the
   * fast-mission query.
   */
  public static List<Visit> readVisits(Date selectedDate) {
    String selectStmt = generateServicedayStatment(
        " ifnull(sd.real_date,sd.plan_date) = ? " +
            "  AND sd.deleted = 0 ", "ORDER BY time_from ");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
    List<Visit> visits = Dao.readContainerObjects(
        Visit.class, selectStmt,
        sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
        sdf1.format(new DateTime(selectedDate).truncateTime().getDate())
    );
    selectStmt = generateFastMissionsStatment(
        " ifnull(sd.real_date,sd.plan_date) = ? " +
            "  AND sd.deleted = 0 ");
    visits.addAll(Dao.readContainerObjects(
        Visit.class, selectStmt,
        sdf1.format(new DateTime(selectedDate).truncateTime().getDate())
    ));
    return visits;
  }

  /**
   * Applies the same day rule as above for one object, matched by global id or organisation id,
   * with placeholders for date, id and id repeated for each query part.
   */
  public static List<Visit> readVisits(Date selectedDate, Long selectedObjectId) {
    String selectStmt = generateServicedayStatment(
        " ifnull(sd.real_date,sd.plan_date) = ? " +
            "  AND sd.deleted = 0 " +
            "  AND (po.place_global_id = ? OR po.id = ?)", "ORDER BY time_from ");
    SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
    List<Visit> visits = Dao.readContainerObjects(
        Visit.class, selectStmt,
        sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
        ""+selectedObjectId,
        ""+selectedObjectId,
        sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
        ""+selectedObjectId,
        ""+selectedObjectId
    );
    selectStmt = generateFastMissionsStatment(
        " ifnull(sd.real_date,sd.plan_date) = ? " +
            "  AND sd.deleted = 0 " +
            "  AND (po.place_global_id = ? OR po.id = ?)"
    );
    visits.addAll(
        Dao.readContainerObjects(
            Visit.class,
            selectStmt,
            sdf1.format(new DateTime(selectedDate).truncateTime().getDate()),
            ""+selectedObjectId,
            ""+selectedObjectId
        ));
    return visits;
  }
  
  /**
   * Searches servicedays only, never fast missions, and returns the first matching row, or null
   * when the id matches nothing visible to the current users.
   */
  public static Visit readVisit(Long servicedayId) {
    String selectStmt = generateServicedayStatment(
        " sd.id  = ? ",
        "ORDER BY time_from ");
    List<Visit> list= Dao.readContainerObjects(
        Visit.class, selectStmt,
        ""+servicedayId
    );
    if (list.size()>0) {
      return list.get(0);
    }
    else {
      return null;
    }
  }

  /**
   * Finds the most recently completed, undeleted serviceday for the same place and service,
   * excluding the given one.
   */
  public static Serviceday getPreviousServiceday(Serviceday serviceday) {
    Serviceday predecessor= Dao.readObject(Serviceday.class,
        "SELECT * FROM serviceday " +
            "WHERE real_date IS NOT NULL " +
            "AND place_id = ? " +
            "AND service_id = ? " +
            "AND id != ? " +
            "AND deleted = 0 " +
            "ORDER BY real_date DESC " +
            "LIMIT 1",

        ""+serviceday.getPlaceId(),
        ""+serviceday.getServiceId(),
        ""+serviceday.getId()
    );

    return predecessor;
  }

  /**
   * Finds the earliest open serviceday for the same place and service planned on a later calendar
   * day than the given one. That day is its real date if set, else its plan date, and both sides
   * are compared as yyyy-MM-dd text.
   */
  public static Serviceday getNextServiceday(Serviceday serviceday) {
    Serviceday successor= Dao.readObject(Serviceday.class,
        "SELECT * FROM serviceday " +
            "WHERE real_date IS NULL " +
            "AND strftime('%Y-%m-%d', plan_date) > ? " +
            "AND place_id = ? " +
            "AND service_id = ? " +
            "AND id != ? " +
            "AND deleted = 0 " +
            "ORDER BY plan_date ASC " +
            "LIMIT 1",

        new SimpleDateFormat("yyyy-MM-dd").format(serviceday.getRealDate() != null ? serviceday.getRealDate() : serviceday.getPlanDate()),
        ""+serviceday.getPlaceId(),
        ""+serviceday.getServiceId(),
        ""+serviceday.getId()
    );

    return successor;
  }

  /**
   * Both union halves select the same columns. The first joins through mission_assignment and
   * mission with flex_mission 0; the second joins through the flex variants with flex_mission 1.
   * The users join keeps only persons active on the plan date whose user id is in
   * Application.getUsersIds() or who have a current substitute entry. UNION drops duplicate rows,
   * and the outer SELECT lets order apply to the combined result.
   */
  private static String generateServicedayStatment(String where, String order) {
  
    return   
    "SELECT * FROM ( SELECT p.id place_id, " +
          "\t\tifnull(po.place_global_id,po.id) place_og_id, " +
          "\t\tsd.id serviceday_id, " +
          "\t\tpo.name place_name, " +
          "\t\tpo.street place_street, " +
          "\t\tpo.postcode || ' ' || po.city place_city, " +
          "\t\tc.id client_id, " +
          "\t\tcg.name client, " +
          "\t\to.id organisation_id, " +
          "\t\to.name organisation, " +
          "\t\ts.id service_id, " +
          "\t\ts.name service, " +
          "\t\ts.plan_date_changeable, " +
          "\t\tsd.real_date, " +
          "\t\tsd.original_plan_date, " +
          "\t\tsd.plan_date, " +
          "\t\tifnull(sd.duration,sd.plan_duration) duration, " +
          "\t\tifnull(sd.real_time_from,sd.plan_time_from) time_from, " +
          "\t\tifnull(sd.real_time_to,sd.plan_time_to) time_to," +
          "\t\tsd.real_time_from," +
          "\t\tsd.canceled, " +
          "\t\t0 fast_mission," +
          "\t\tCASE WHEN u.id NOT IN (" + Application.getUsersIds()+") THEN 1 ELSE 0 END substitute, " +
          "\t\tm.id as mission_id, " +
          "\t\t0 AS flex_mission, " +
          "\t\tifnull(ss.status, 'CREATED') as status,  "+
          "\t\tsd.mod_stamp FROM serviceday sd  LEFT JOIN serviceday_status ss " +
          "\tON sd.id = ss.serviceday_id AND ss.deleted = 0 JOIN mission_assignment ms " +
          "\tON sd.mission_assignment_id = ms.id AND ms.deleted = 0 JOIN mission m ON ms.mission_id = m.id AND m.deleted = 0 JOIN service s   ON sd.service_id = s.id JOIN client c   ON s.client_id = c.id JOIN organisation o " +
          "\tON c.organisation_id = o.id JOIN client_global cg  ON c.client_global_id = cg.id JOIN place p   ON sd.place_id = p.id JOIN place_orga po   ON p.place_orga_id = po.id JOIN users u  " +
          " ON sd.person_id = u.person_id  AND u.deleted = 0  AND sd.plan_date BETWEEN u.active_from AND u.active_to  " +
          "AND ( u.id IN ("+Application.getUsersIds()+") " +
          " \t\tOR EXISTS( " +
          " \t\t\tSELECT id " +
          " \t\t\tFROM users_substitute us " +
          " \t\t\tWHERE us.absent_users_id = u.id " +
          " \t\t\t  AND ifnull(sd.real_date, sd.plan_date) BETWEEN us.active_from  AND us.active_to " +
          " \t\t\t  AND us.deleted = 0 " +
          " \t\t)  ) " +
          "WHERE "+where +

          "UNION " +

        "SELECT p.id place_id, " +
        "\t\tifnull(po.place_global_id,po.id) place_og_id, " +
        "\t\tsd.id serviceday_id, " +
        "\t\tpo.name place_name, " +
        "\t\tpo.street place_street, " +
        "\t\tpo.postcode || ' ' || po.city place_city, " +
        "\t\tc.id client_id, " +
        "\t\tcg.name client, " +
        "\t\to.id organisation_id, " +
        "\t\to.name organisation, " +
        "\t\ts.id service_id, " +
        "\t\ts.name service, " +
        "\t\ts.plan_date_changeable, " +
        "\t\tsd.real_date, " +
        "\t\tsd.original_plan_date, " +
        "\t\tsd.plan_date, " +
        "\t\tifnull(sd.duration,sd.plan_duration) duration, " +
        "\t\tifnull(sd.real_time_from,sd.plan_time_from) time_from, " +
        "\t\tifnull(sd.real_time_to,sd.plan_time_to) time_to," +
        "\t\tsd.real_time_from," +
        "\t\tsd.canceled, " +
        "\t\t0 fast_mission," +
          "\t\tCASE WHEN u.id NOT IN (" +Application.getUsersIds()+") THEN 1 ELSE 0 END substitute, " +
        "\t\tm.id as mission_id, " +
        "\t\t1 AS flex_mission, " +
        "\t\tifnull(ss.status, 'CREATED') as status,  "+
        "\t\tsd.mod_stamp FROM serviceday sd  LEFT JOIN serviceday_status ss " +
        "\tON sd.id = ss.serviceday_id AND ss.deleted = 0 JOIN flex_mission_assignment ms " +
        "\tON sd.flex_mission_assignment_id = ms.id AND ms.deleted = 0 JOIN flex_mission m ON ms.flex_mission_id = m.id AND m.deleted = 0 JOIN service s   ON sd.service_id = s.id JOIN client c   ON s.client_id = c.id JOIN organisation o " +
        "\tON c.organisation_id = o.id JOIN client_global cg  ON c.client_global_id = cg.id JOIN place p   ON sd.place_id = p.id JOIN place_orga po   ON p.place_orga_id = po.id JOIN users u  " +
          "\t\tON sd.person_id = u.person_id  AND u.deleted = 0  AND sd.plan_date BETWEEN u.active_from AND u.active_to  " +
          "AND ( u.id IN ("+Application.getUsersIds()+") " +
          " \t\tOR EXISTS( " +
          " \t\t\tSELECT id " +
          " \t\t\tFROM users_substitute us " +
          " \t\t\tWHERE us.absent_users_id = u.id " +
          " \t\t\t  AND ifnull(sd.real_date, sd.plan_date) BETWEEN us.active_from  AND us.active_to " +
          " \t\t\t  AND us.deleted = 0 " +
          " \t\t)  ) " +
        "WHERE "+where +
        ") "+
        order;
	}

  /**
   * Starts from undeleted servicedays and widens to every undeleted place of the same place
   * organisation. It then joins undeleted missions with interval -1 and planned 0 that are active
   * on the serviceday's plan date and have a mission day. The service must be of type
   * fast_all_clients, or the mission must sit at the serviceday's own place. Real date and times
   * are null, and the duration is the service default. GROUP BY yields one row per mission and
   * day.
   */
  private static String generateFastMissionsStatment(String where) {


    return 
      "SELECT DISTINCT place2.id place_id, " +
          "\t\tifnull(po.place_global_id,po.id) place_og_id, " +
          "\t\tsd.id serviceday_id, " +
          "\t\tpo.name place_name, " +
          "\t\tpo.street place_street, " +
          "\t\tpo.postcode || ' ' || po.city place_city, " +
          "\t\tc.id client_id, " +
          "\t\tcg.name client, " +
          "\t\to.id organisation_id, " +
          "\t\to.name organisation, " +
          "\t\ts.id service_id, " +
          "\t\ts.name service, " +
          "\t\ts.plan_date_changeable, " +
          "\t\tnull real_date, " +
          "\t\tsd.plan_date original_plan_date, " +
          "\t\tsd.plan_date, " +
          "\t\ts.default_duration duration, " +
          "\t\tnull time_from, " +
          "\t\tnull time_to," +
          "\t\tnull real_time_from," +
          "\t\t0 canceled, " +
          "\t\t1 fast_mission," +
          "\t\t0 substitute,       " +
          " m.id as mission_id, " +
          "\t\t0 AS flex_mission,  " +
          "\t\tsd.mod_stamp " +
          "\t\tFROM person p " +
          " JOIN serviceday sd   ON p.id = sd.person_id  " +
          " AND sd.deleted = 0 " +
          "JOIN place    ON sd.place_id = place.id " +
          "JOIN place_orga po   ON place.place_orga_id = po.id " +
          "JOIN place place2   ON place.place_orga_id = place2.place_orga_id  " +
          "AND place2.deleted = 0 " +
          "JOIN mission m   ON place2.id = m.place_id  " +
          "AND m.deleted = 0  " +
          "AND m.interval = -1  AND m.planned = 0  " +
          "AND sd.plan_date BETWEEN m.active_from AND m.active_to " +
          "JOIN mission_day md   ON m.id = md.mission_id  " +
          "AND md.deleted = 0 " +
          "JOIN service s    ON m.service_id = s.id  " +
          "AND ( s.type ='fast_all_clients' " +
          " \t OR place.id = place2.id " +
          "\t) " +
          "JOIN client c   ON s.client_id = c.id " +
          "JOIN organisation o " +
          "\tON c.organisation_id = o.id " +
          "JOIN client_global cg   ON c.client_global_id  = cg.id " +
          "WHERE "+where +
          "GROUP BY m.id,ifnull(sd.real_date,sd.plan_date) "
      ;
  }

	/**
	 * Orders rows without a real date before those with one, then by time_from, with a missing
	 * time last. For two open visits starting at 09:00 and 11:00 it returns a negative value for
	 * the first. Two completed visits are ordered only by time_from, never by real_date.
	 */
	@Override
	public int compareTo(Visit other) {
    // alle ohne real_date stehen vor denen mit real_date
    if (real_date == null && other.real_date != null) {
      return -1;
    }
    if (real_date != null && other.real_date == null) {
      return 1;
    }

    if (other.time_from == null) {
      return time_from == null ? 0 : -1;
    }
    if (time_from == null) {
      return 1;
    }
    return time_from.compareTo(other.time_from);
	}
	
}
