/*
 * Reports whether check-in is disabled for the current user by looking for a non-deleted
 * users_global_disable_checkin row whose active range covers today at midnight.
 */
package com.ge.s24.util;

import com.ge.s24.Application;
import com.ge.s24.domain.UsersGlobalDisableCheckin;
import com.mc.framework.db.Dao;

public class CheckInHelper
{
    public static boolean isCheckInDisabled()
    {
        String[] selectionArgs = new String[] { "" + Application.getUserGlobalId() };

        String sql = "SELECT * FROM users_global_disable_checkin "
                   + "WHERE users_global_id = ? and date('now')||' 00:00:00' BETWEEN active_from AND active_to AND deleted = 0";

        UsersGlobalDisableCheckin checkIn = Dao.readObject(UsersGlobalDisableCheckin.class, sql, selectionArgs);

        return checkIn != null;
    }
}
