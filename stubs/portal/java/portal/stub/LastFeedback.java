/*
 * Stand-in for the portal server (test code, not the product's server): the feedback of a market's last visit.
 */
package portal.stub;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import org.json.simple.JSONObject;

/**
 * The app asks for the last feedback of a place and service with a login that has the params
 * {@code get_last_feedback=true}, {@code placeId} and {@code serviceId}: that synchro also sends the feedback rows
 * of the latest visit there that was carried out (real_date set, not deleted), whatever their timestamps, archived
 * ones (DataStore.ARCHIVED) included.
 */
public class LastFeedback {

	/** The feedback tables: the answers of a visit and, by answer_id, their options and articles. */
	public static final List<String> TABLES = Arrays.asList("answer", "answer_option", "answer_article");

	/**
	 * The id of the serviceday whose feedback the login asks for, null if it asks for none or there is none.
	 */
	public static Object servicedayId(DataStore store, Map<?, ?> params) {
		if (params == null || !"true".equals(params.get("get_last_feedback"))) {
			return null;
		}
		JSONObject latest = null;
		for (JSONObject serviceday : store.rows("serviceday")) {
			if (String.valueOf(serviceday.get("place_id")).equals(params.get("placeId"))
					&& String.valueOf(serviceday.get("service_id")).equals(params.get("serviceId"))
					&& serviceday.get("real_date") != null && ((Number) serviceday.get("deleted")).intValue() == 0
					&& (latest == null || ((String) serviceday.get("real_date")).compareTo((String) latest.get("real_date")) > 0)) {
				latest = serviceday;
			}
		}
		return latest == null ? null : latest.get("id");
	}

	/**
	 * Adds the rows of a feedback table that belong to the serviceday's answers and are not in the list yet.
	 */
	public static void addRows(DataStore store, String table, Object servicedayId, List<JSONObject> rows) {
		if (servicedayId == null) {
			return;
		}
		List<Object> answerIds = new ArrayList<Object>();
		for (JSONObject answer : store.rows("answer")) {
			if (servicedayId.equals(answer.get("serviceday_id"))) {
				answerIds.add(answer.get("id"));
			}
		}
		List<Object> ids = new ArrayList<Object>();
		for (JSONObject row : rows) {
			ids.add(row.get("id"));
		}
		for (JSONObject row : store.rows(table)) {
			if (answerIds.contains("answer".equals(table) ? row.get("id") : row.get("answer_id")) && !ids.contains(row.get("id"))) {
				rows.add(row);
			}
		}
	}
}
