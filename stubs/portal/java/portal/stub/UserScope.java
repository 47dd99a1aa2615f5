/*
 * Stand-in for the portal server (test code, not the product's server): the rows a user's device receives.
 */
package portal.stub;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.simple.JSONObject;

/**
 * The scope of a logged-in user, as a portal gives it to the user's device. With UG the id of the user's
 * users_global row, U the ids of the user's users rows and the absent_users_id of the users_substitute rows whose
 * substitute_users_id is in them, P the person_id of those users and PG the person_global_id of those persons:
 * users_global, users, person and person_global rows are in it if their id is in UG, U, P or PG; message rows if a
 * message_user row in the scope links them; the rows of any other table if each of their users_global_id, users_id,
 * person_id and person_global_id is null or in UG, U, P or PG.
 */
public class UserScope {

	private static final String[] TABLES = { "users_global", "users", "person", "person_global" };
	private static final String[] COLUMNS = { "users_global_id", "users_id", "person_id", "person_global_id" };

	/** UG, U, P and PG. */
	private final List<Set<Long>> ids = new ArrayList<Set<Long>>();
	private final Set<Long> messageIds = new HashSet<Long>();

	/**
	 * The scope of the user with that username, as the store holds it now.
	 */
	public UserScope(DataStore store, String username) {
		Set<Long> usersGlobal = new HashSet<Long>();
		for (JSONObject user : store.rows("users_global")) {
			if (username.equals(user.get("username")) && ((Number) user.get("deleted")).intValue() == 0) {
				usersGlobal.add(number(user.get("id")));
			}
		}
		Set<Long> users = values(store, "users", "users_global_id", usersGlobal, "id");
		users.addAll(values(store, "users_substitute", "substitute_users_id", users, "absent_users_id"));
		Set<Long> persons = values(store, "users", "id", users, "person_id");
		ids.add(usersGlobal);
		ids.add(users);
		ids.add(persons);
		ids.add(values(store, "person", "id", persons, "person_global_id"));
		for (JSONObject link : store.rows("message_user")) {
			if (contains("message_user", link)) {
				messageIds.add(number(link.get("message_id")));
			}
		}
	}

	/**
	 * The rows of the table that are in the scope.
	 */
	public List<JSONObject> filter(String table, List<JSONObject> rows) {
		List<JSONObject> kept = new ArrayList<JSONObject>();
		for (JSONObject row : rows) {
			if (contains(table, row)) {
				kept.add(row);
			}
		}
		return kept;
	}

	private boolean contains(String table, JSONObject row) {
		if ("message".equals(table)) {
			return messageIds.contains(number(row.get("id")));
		}
		for (int i = 0; i < TABLES.length; i++) {
			if (TABLES[i].equals(table)) {
				return ids.get(i).contains(number(row.get("id")));
			}
		}
		for (int i = 0; i < COLUMNS.length; i++) {
			Object value = row.get(COLUMNS[i]);
			if (value != null && !ids.get(i).contains(number(value))) {
				return false;
			}
		}
		return true;
	}

	/**
	 * The values of a column in the rows of the table whose key column has a value of the set.
	 */
	private static Set<Long> values(DataStore store, String table, String key, Set<Long> keys, String column) {
		Set<Long> values = new HashSet<Long>();
		for (JSONObject row : store.rows(table)) {
			if (keys.contains(number(row.get(key))) && row.get(column) != null) {
				values.add(number(row.get(column)));
			}
		}
		return values;
	}

	private static Long number(Object value) {
		if (value == null) {
			return null;
		}
		return value instanceof Number ? ((Number) value).longValue() : Long.valueOf(String.valueOf(value));
	}
}
