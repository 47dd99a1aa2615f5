/*
 * Builds an SQL fragment that restricts a mapping column to values taken from active
 * client_mapping rows of virtual table ioCust whose name starts with the given implementation.
 */
package com.ge.s24.util;

public class ClientMappingHelper
{
    public static String getIoCustSql(long clientId, String implementation, int location)
    {
        // single quotes are doubled so the value stays inside the LIKE literal
        String escapedImplementation = implementation == null ? null : implementation.replace("'", "''");

        StringBuilder sb = new StringBuilder(2000);
        sb.append("AND TRIM(mapping) in (");
        // The location value picks which semicolon-separated part of the name becomes the mapping:
        // 1 the first, 2 the second, 3 the rest; any other value yields NULL. For the name A;B;C,
        // pos is 2 and pos2 is 2, so location 2 gives B.
        sb.append(" 	SELECT CASE WHEN " + location + " = 1 THEN TRIM(location) ELSE");
        sb.append(" 		   CASE WHEN " + location + " = 2 THEN TRIM(implementation) ELSE  ");
        sb.append(" 		   CASE WHEN " + location + " = 3 THEN TRIM(quantity) END END END AS mapping");
        sb.append(" 	FROM (");
        sb.append(" 			SELECT  substr(name, 1, pos-1) AS location,");
        sb.append(" 					substr((substr(name, pos+1)), 1, pos2-1) AS implementation,");
        sb.append(" 					substr((substr(name, pos+1)), pos2+1) AS quantity");
        sb.append(" 			FROM (");
        // Grouping by name with MAX(id) keeps one row per distinct name before it is split.
        sb.append(" 					SELECT MAX(id) AS id,");
        sb.append(" 							name,");
        sb.append(" 							instr(name,';') AS pos,");
        sb.append(" 							instr((substr(name, (instr(name,';'))+1)),';') pos2");
        sb.append(" 					FROM client_mapping");
        sb.append(" 					WHERE virtual_table= 'ioCust'");
        sb.append(" 					AND name LIKE '" + escapedImplementation + "%'");
        sb.append(" 					AND active = 1");
        sb.append(" 					AND client_id = " + clientId);
        sb.append(" 					AND deleted = 0");
        sb.append(" 					GROUP BY name");
        sb.append(" 				)");
        sb.append(" 			)");
        sb.append(" 			GROUP BY mapping");
        sb.append(" 	)");
        return sb.toString();
    }
}
