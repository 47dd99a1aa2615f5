/*
 * Finds the id of the non-deleted mission that owns a non-deleted mission assignment.
 */
package com.ge.s24.dao;

import com.mc.framework.db.Database;

public class MissionDao {

    public static Long getMissionIdByMissionAssignment(Long missionAssignmentId) {
        String query = " SELECT m.id \n" +
                " FROM mission_assignment ma \n" +
                " JOIN mission m " +
                "\tON ma.mission_id = m.id " +
                "\tAND m.deleted = 0 " +
                " WHERE ma.id = ? \n" +
                " AND ma.deleted = 0 ";

        // A null assignment id returns null without querying. Otherwise the first value is parsed
        // as a Long.
        return missionAssignmentId == null ? null : Long.valueOf(Database.rawQueryFirstValue(query, "" + missionAssignmentId));
    }
}
