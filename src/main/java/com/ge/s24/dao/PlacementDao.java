/*
 * Builds and runs SQLite statements over footprints, placements and the answers given per
 * placement (fp_answer, fp_answer_option) for one answer record at one place. The constructor
 * fixes answerId, placeId and planDate, and the two flag setters change the SQL built afterwards,
 * so they must be set before calling a query or reset method. Most read queries reuse the
 * FROM/JOIN body from getSqlPlacementBody, which left-joins only qualifying fp_answer rows, so a
 * placement counts as done when it has one. Resets soft-delete by setting deleted = 1 with a mod
 * stamp and user. Incomplete placements come from a SQL test united with a per-placement check by
 * PlacementCachedPathHandler.
 */
package com.ge.s24.dao;

import android.database.Cursor;

import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.placement.pathHandler.PlacementCachedPathHandler;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class PlacementDao {

	private long answerId;
	private long placeId;
	private Date planDate;
	private static final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss",Locale.GERMAN);

	/**
	 * When true, getSqlPlacementBody keeps only placements that have a qualifying fp_answer row,
	 * so totals, groups and cursors shrink to answered placements.
	 */
	private boolean onlyFeedback = false;
	/**
	 * When true, getSqlResetAnswer only soft-deletes fp_answer rows whose placement_id matches an
	 * existing placement row.
	 */
	private boolean onlyMandatory = false;
	
	/**
	 * Row holder whose fields match the column aliases of getPlacementCursorForSearch and
	 * getPlacementCursorForGroup; done is 0 or 1 there because it counts distinct answered
	 * placement ids within a single p.id group.
	 */
	public static class Placement {
		public String placement_sort;
		public String type;
		public String category;
		public String brand;
		public String marketing;
		public String location;
		public String implementation;
		public String quantity;
		public int done;
		public long id;
		public Integer priority;
	}

	public PlacementDao(long answerId, long placeId, Date planDate) {
		super();
		this.answerId = answerId;
		this.placeId = placeId;
		this.planDate = planDate;
	}

	/**
	 * Filled by Dao.readContainerObjects from the name, total and done columns of the group and
	 * total queries.
	 */
	public static class PlacementGroup {
		public String name;
		public int total;
		public int done;
	}

	/**
	 * One row per brand name, with placements lacking a brand collected under a NULL name. total
	 * counts distinct placements and done counts those with a qualifying answer, e.g. a brand with
	 * three active placements, two of them answered, gives total 3, done 2.
	 */
	public List<PlacementGroup> getPlacementGroups() {
		
		String sqlBody = getSqlPlacementBody();
		
		String sql = "SELECT brand.name AS name, "
				+ "		COUNT(DISTINCT p.id) total,"
				+ "		COUNT(DISTINCT fpa.placement_id) done "
				+ sqlBody
				+ "GROUP BY brand.name ORDER BY LOWER(brand.name)";
				
		return Dao.readContainerObjects(PlacementGroup.class, sql);
	}

	/**
	 * An aggregate without GROUP BY yields one row, so the fallback only covers an empty result
	 * from the reader; it returns a group with null name and zero counts.
	 */
	public PlacementGroup getPlacementTotal() {
		
		String sqlBody = getSqlPlacementBody();
		
		String sql = "SELECT 'total' AS name, "
				+ "		COUNT(DISTINCT p.id) total,"
				+ "		COUNT(DISTINCT fpa.placement_id) done "
				+ sqlBody;

		List<PlacementGroup> list = Dao.readContainerObjects(PlacementGroup.class, sql);
		
		if(list.size() >0) {
			return list.get(0);
		} else {
			PlacementGroup placementGroup = new PlacementGroup();
			return placementGroup;
		}
	}

	/**
	 * Builds the same SQL text as getPlacementTotal, so its result depends only on the instance
	 * flags at call time.
	 */
	public PlacementGroup getPlacementTotalMandatory() {
		
		String sqlBody = getSqlPlacementBody();
		
		String sql = "SELECT 'total' AS name, "
				+ "		COUNT(DISTINCT p.id) total,"
				+ "		COUNT(DISTINCT fpa.placement_id) done "
				+ sqlBody;

		List<PlacementGroup> list = Dao.readContainerObjects(PlacementGroup.class, sql);
		
		if(list.size() >0) {
			return list.get(0);
		} else {
			PlacementGroup placementGroup = new PlacementGroup();
			return placementGroup;
		}
	}
	
	/**
	 * sqlAdditional is appended after the WHERE clause, so it must start with AND; quotes in the
	 * login user are doubled so the name stays one SQL string literal.
	 */
	protected String getSqlResetAnswer(String sqlAdditional) {
		String sql =  "UPDATE fp_answer "
				+ " SET deleted = 1, "
				+ "     mod_stamp = " + McApplication.getModStamp() + ", "
				+ "     mod_user =  '"+McApplication.getLoginUser().replace("'", "''")+"'"
				+ " WHERE deleted = 0  "
				+ " AND answer_id =  " + answerId + " ";

		if(onlyMandatory) {
			sql += " AND EXISTS ( "
					+ " SELECT id FROM placement WHERE fp_answer.placement_id = id "
					+ " ) ";
		}
		
		if(sqlAdditional != null) {
			sql += sqlAdditional;
		}
		return sql;
	}	
	
	/**
	 * sqlAdditional lands inside the IN subquery before the closing parenthesis, so it filters
	 * which fp_answer rows have their options deleted.
	 */
	protected String getSqlResetAnswerOption(String sqlAdditional) {
		String sql =  "UPDATE fp_answer_option "
				+ "  SET deleted = 1, "
				+ "     mod_stamp = " + McApplication.getModStamp() + ", "
				+ "     mod_user =  '"+McApplication.getLoginUser().replace("'", "''")+"'"
				+ " WHERE deleted = 0  "
				+ " AND fp_answer_id IN ( "
				+ "		SELECT fp.id  "
				+ "		FROM fp_answer fp "
				+ "		JOIN placement p "
				+ " 	  ON fp.placement_id = p.id "
				+ "		WHERE fp.deleted = 0 "
				+ "		  AND fp.answer_id =  " + answerId + " ";
		
		if(sqlAdditional != null) {
			sql += sqlAdditional;
		}
		
		sql +=  " ) ";
		
		return sql;
	}	

	/**
	 * Follows the answer's question to the questionnaire it references (q.reference_id =
	 * aq.questionaire_id) and returns that questionnaire's live questions in sort_order.
	 */
	public List<Question> getFpQuestions() {
		String sql = "SELECT aq.* FROM answer a "
				+ "JOIN question q "
				+ "  ON a.question_id = q.id "
				+ "JOIN question aq "
				+ "  ON q.reference_id = aq.questionaire_id "
				+ " AND aq.deleted = 0 "
				+ "WHERE a.id = ? "
				+ "ORDER BY aq.sort_order ";
		
		return Dao.readObjects(Question.class, sql , new String[] {answerId+""});
	}	
	
	/**
	 * Static, so it takes the answer id as a parameter; returns each placement having at least one
	 * live fp_answer row for that answer.
	 */
	public static List<com.ge.s24.domain.Placement> getFpPlacements(Long answerId) {
		String sql = "SELECT * "
				+ "FROM placement "
				+ "WHERE id IN ("
				+ " SELECT fpa.placement_id "
				+ "FROM fp_answer fpa "
				+ "WHERE fpa.answer_id = ?"
				+ " AND fpa.deleted = 0 "
				+ "GROUP BY fpa.placement_id "
				+ ")";
		
		return Dao.readObjects(com.ge.s24.domain.Placement.class, sql , new String[] {answerId+""});
	}
	
	/**
	 * Live answers for one placement under this instance's answerId, in sort_order, the order the
	 * path handler receives them in.
	 */
	public List<FpAnswer> getFpAnswers(Long placementId) {
		String sql = "SELECT fpa.* "
				+ "FROM fp_answer fpa "
				+ "WHERE fpa.placement_id = ?"
				+ " AND fpa.answer_id = ?"
				+ " AND fpa.deleted = 0 "
				+ "ORDER BY fpa.sort_order ";
		
		return Dao.readObjects(FpAnswer.class, sql , new String[] {placementId+"", answerId+""});
	}
	
	/**
	 * Each row has a display name joining six mapping names with ", ", where a missing or deleted
	 * mapping shows as '-', e.g. no category gives "X, -, Y, ...". mandatory is the constant 1,
	 * and only footprints and placements active today at placeId appear.
	 */
	public Cursor getPlacementCursor() {
		
		String sql = "SELECT IFNULL(placement_sort.name,'-') "
				+ 		"||', '"
				+ 		"|| IFNULL(category.name,'-') "
				+ 		"||', '"
				+ 		"|| IFNULL(marketing.name,'-') "
				+ 		"||', '"
				+ 		"|| IFNULL(type.name,'-') "
				+ 		"||', '"
				+ 		"|| IFNULL(location.name,'-') "
				+ 		"||', '"
				+ 		"|| IFNULL(implementation.name,'-') "
				+ "  AS name, "
				+ "		1 AS mandatory, "
				+ " 	p.id "
				+ " FROM footprint f "
				+ "JOIN placement p "
				+ "	ON f.id = p.footprint_id "
				+ "    AND CURRENT_DATE BETWEEN DATE(p.active_from) AND DATE(p.active_to) "
				+ "	AND p.deleted = 0 "
				+ "LEFT JOIN client_mapping brand "
				+ "	ON p.brand_mapping_id = brand.id "
	            + "	AND brand.deleted = 0 "
	            + "LEFT JOIN client_mapping marketing "
				+ "	ON p.marketing_mapping_id = marketing.id "
	            + "	AND marketing.deleted = 0 "
				+ "LEFT JOIN client_mapping placement_sort "
				+ "	ON p.placement_sort_mapping_id = placement_sort.id "
	            + "	AND placement_sort.deleted = 0 "
	            + "LEFT JOIN client_mapping category "
				+ "	ON p.category_mapping_id = category.id "
	            + "	AND category.deleted = 0 "
	            + "LEFT JOIN client_mapping type "
				+ "	ON f.type_mapping_id = type.id "
	            + "	AND type.deleted = 0 "
	            + "LEFT JOIN client_mapping location "
				+ "	ON f.location_mapping_id = location.id "
	            + "	AND location.deleted = 0 "
	            + "LEFT JOIN client_mapping quantity "
				+ "	ON f.quantity_mapping_id = quantity.id "
	            + "	AND quantity.deleted = 0 "
	            + "LEFT JOIN client_mapping implementation "
				+ "	ON f.implementation_mapping_id = implementation.id "
	            + "	AND implementation.deleted = 0 "
				+ " WHERE f.deleted = 0 "
				+ "    AND f.place_id = "+placeId+" "
                + "    AND CURRENT_DATE BETWEEN DATE(f.active_from) AND DATE(f.active_to)"
                + " ORDER BY LOWER(IFNULL(placement_sort.name,'-')),p.id";

		return Database.rawQuery(sql);
	}
	
	/**
	 * Returns one row per question of the referenced questionnaire for every active placement at
	 * placeId; the LEFT JOIN leaves fp_answer columns null where no live answer exists. Ordering
	 * by placement sort name, placement id, then question sort_order keeps each placement's rows
	 * together.
	 */
	public Cursor getFpAnswerTable() {
		String sqlBody =  "SELECT aq.id question_id, "
				+ "			p.id placement_id,  "
				+ "		an.id answer_id, "
				+ "			fpa.id, "
				+ "			fpa.char_value, "
				+ "			fpa.num_value, "
				+ "			fpa.sort_order, "
				+ "			fpa.timestamp_value, "
				+ "			fpa.details, "
				+ "			fpa.deleted,"
				+ "			fpa.mod_stamp "
				+ "FROM answer an "
				+ "JOIN question q "
				+ "  ON an.question_id = q.id "
				+ "JOIN question aq "
				+ "  ON q.reference_id = aq.questionaire_id "
				+ " AND aq.deleted = 0 "
				+ "JOIN footprint f "
				+ "	ON f.place_id = "+placeId +" "
				+ " AND CURRENT_DATE BETWEEN DATE(f.active_from) AND DATE(f.active_to) "
				+ "JOIN placement p "
				+ "  ON f.id = p.footprint_id "
				+ "  AND CURRENT_DATE BETWEEN DATE(p.active_from) AND DATE(p.active_to) "
				+ "	AND p.deleted = 0 "
				+ "LEFT JOIN client_mapping placement_sort "
				+ "	 ON	p.placement_sort_mapping_id = placement_sort.id "
				+ "  AND placement_sort.deleted = 0 "
				+ "LEFT JOIN fp_answer fpa "
				+ "  ON an.id = fpa.answer_id "
				+ " AND aq.id = fpa.question_id "
				+ " AND p.id = fpa.placement_id "
				+ " AND fpa.deleted = 0 "
				+ " AND an.id = fpa.answer_id "
				+ "WHERE an.id =  " + answerId
				+ " ORDER BY LOWER(IFNULL(placement_sort.name,'-')),p.id, aq.sort_order ";
		
		return Database.getDatabase().rawQuery(sqlBody , null);
		
	}
	
	/**
	 * Options are reset first because their subquery only finds fp_answer rows still at deleted =
	 * 0; resetting answers first would leave the options live.
	 */
	public void resetAll () {
		Database.getDatabase().execSQL(getSqlResetAnswerOption(null));
		Database.getDatabase().execSQL(getSqlResetAnswer(null));
	}
	
	/**
	 * A null group targets placements with no brand mapping or a blank brand name; otherwise brand
	 * names must match exactly. Both branches open an IN subquery that is closed below.
	 */
	public void resetGroup (String group) {
		String additional;
		
		if(group == null) {
			additional = "AND placement_id IN ( SELECT p.id FROM placement p "
					+ "LEFT JOIN client_mapping brand "
					+ "	ON p.brand_mapping_id = brand.id "
		            + "	AND brand.deleted = 0 "
					+ "WHERE (p.brand_mapping_id IS NULL OR IFNULL(brand.name,'') = '') ";
		} else {
			additional = "AND placement_id IN ( SELECT p.id FROM placement p "
					+ "LEFT JOIN client_mapping brand "
					+ "	ON p.brand_mapping_id = brand.id "
		            + "	AND brand.deleted = 0 "
					+ "WHERE brand.name =  '"+group.replace("'", "''")+"' ";
		}
		
		// Closes the subquery opened in either branch and ignores deleted placements.
		additional += "      AND p.deleted = 0 ) ";
		
		Database.getDatabase().execSQL(getSqlResetAnswerOption(additional));
		Database.getDatabase().execSQL(getSqlResetAnswer(additional));
	}
	
	/**
	 * Same order as resetAll: options before answers, limited to one placement.
	 */
	public void resetPlacement (long placementId) {
		String additional =      "AND placement_id = " + placementId;
		
		Database.getDatabase().execSQL(getSqlResetAnswerOption(additional));
		Database.getDatabase().execSQL(getSqlResetAnswer(additional));
	}
	
	/**
	 * Placements join their footprint, mapping names, today's priority matching place, marketing
	 * and brand, and fp_answer rows for answerId. An answer joins only if its question ends the
	 * path: no true/false follow-up at all, or a bool answered 0 with no false follow-up, or
	 * answered 1 with no true follow-up. E.g. a bool with only question_id_true set counts when
	 * num_value is 0.
	 */
	public static String getSqlPlacementBody(long answerId, Date planDate) {
		String sql = " FROM footprint f "
				+ " JOIN placement p "
				+ "	ON f.id = p.footprint_id "
				+ "   AND CURRENT_DATE BETWEEN DATE(p.active_from) AND DATE(p.active_to) "
				+ "	AND p.deleted = 0 "
				+ " LEFT JOIN client_mapping placement_sort "
				+ "	 ON	p.placement_sort_mapping_id = placement_sort.id "
				+ "  	AND placement_sort.deleted = 0 "
				+ " LEFT JOIN client_mapping marketing "
				+ "	 ON	p.marketing_mapping_id = marketing.id "
				+ "  	AND marketing.deleted = 0 "
				+ " LEFT JOIN client_mapping brand "
				+ "	 ON	p.brand_mapping_id = brand.id "
				+ "  	AND brand.deleted = 0 "
				+ " LEFT JOIN client_mapping category "
				+ "	 ON	p.category_mapping_id = category.id "
				+ "  	AND category.deleted = 0 "
				+ " LEFT JOIN client_mapping type "
				+ "	 ON	f.type_mapping_id = type.id "
				+ "  	AND type.deleted = 0 "
				+ " LEFT JOIN client_mapping location "
				+ "	 ON	f.location_mapping_id = location.id "
				+ "  	AND location.deleted = 0 "
				+ " LEFT JOIN client_mapping implementation "
				+ "	 ON	f.implementation_mapping_id = implementation.id "
				+ "  	AND implementation.deleted = 0 "
				+ " LEFT JOIN client_mapping quantity "
				+ "	 ON	f.quantity_mapping_id = quantity.id "
				+ "  	AND quantity.deleted = 0 "
				+ " LEFT JOIN placement_priority prio "
				+ "	ON f.place_id = prio.place_id "
				+ "	AND p.marketing_mapping_id = prio.marketing_mapping_id "
				+ "	AND p.brand_mapping_id = prio.brand_mapping_id "
				+ "   AND CURRENT_DATE BETWEEN DATE(prio.active_from) AND DATE(prio.active_to) "
				+ "	AND prio.deleted = 0 "
				+ " LEFT JOIN fp_answer fpa "
				+ "       ON fpa.placement_id = p.id "
				+ "     AND fpa.deleted = 0 "
				+ "     AND fpa.answer_id =  "+answerId+" "
				+ "     AND EXISTS ( "
				+ "     	SELECT 1 "
				+ "     	FROM question q "
				+ "      WHERE q.id = fpa.question_id  "
				+ "  	    AND( ( "
				+ " 			          q.question_id_true is null "
				+ "  				AND q.question_id_false is null  "
				+ " 				) "
				+ " 	    OR ( 	q.question_id_false is null "
				+ " 				AND fpa.num_value = 0 "
				+ " 				AND q.type = 'bool') "
				+ " 	    OR ( 	q.question_id_true is null "
				+ " 				AND fpa.num_value = 1 "
				+ " 				AND q.type = 'bool') "
				+ "				) "
				+ "	 ) ";
		
		return sql;
	}

	/**
	 * Ends in a WHERE clause for placeId and active footprints so callers can append further " AND
	 * ..." conditions.
	 */
	protected String getSqlPlacementBody() {
		
		String sql = getSqlPlacementBody(answerId, planDate)
			+ " WHERE f.deleted = 0 "
			+ "    AND f.place_id = "+placeId+" "
            + "    AND CURRENT_DATE BETWEEN DATE(f.active_from) AND DATE(f.active_to)";
		
		if(onlyFeedback) {
			sql += " AND fpa.id IS NOT NULL ";
		}
		
		return sql;
	}
	
	/**
	 * Groups by p.id because the joins can repeat a placement, and MAX() then picks one value per
	 * mapping column. The eight LIKE placeholders take the same bound value; _id is the id column
	 * Android cursor adapters expect.
	 */
	public Cursor getPlacementCursorForSearch(String query) {
		
		String sql = "SELECT MAX(placement_sort.name) AS placement_sort, "
				+ "		MAX(category.name) AS category, "
				+ "		MAX(brand.name) AS brand,  "
				+ "		MAX(marketing.name) AS marketing,  "
				+ "		MAX(location.name) AS location,  "
				+ "		MAX(type.name) AS type,  "
				+ "		MAX(quantity.name) AS quantity,  "
				+ "		MAX(implementation.name) AS implementation,  "
				+ "		MAX(prio.priority) AS priority,  "
				+ "		COUNT(DISTINCT fpa.placement_id)  AS done, "
				+ "		p.id,"
				+ "		p.id AS _id  "
				+ getSqlPlacementBody()
				+ "  AND ( placement_sort.name LIKE ? "
				+ "			OR category.name LIKE ? "
				+ "			OR brand.name LIKE ? "
				+ "			OR marketing.name LIKE ? "
				+ "			OR type.name LIKE ? "
				+ "			OR location.name LIKE ? "
				+ "			OR implementation.name LIKE ? "
				+ "			OR quantity.name LIKE ? )  "
				+ "GROUP BY p.id ORDER BY LOWER(MAX(placement_sort.name))";
		
		// Wraps the text for a substring match, e.g. "abc" becomes "%abc%".
		String queryValue = "%"+query+"%";
		return Database.rawQuery(sql, queryValue,queryValue,queryValue,queryValue,queryValue,queryValue, queryValue, queryValue);
	}	
	
	/**
	 * A null group matches brand.name IS NULL, which covers placements with no brand or a deleted
	 * brand mapping. Results sort by priority, with a missing priority ranked as 99, e.g.
	 * priorities 1, 5 and none come out 1, 5, none.
	 */
	public Cursor getPlacementCursorForGroup(String group) {
		
		String groupWhere;
		if(group == null) {
			groupWhere = " is NULL ";
		} else {
			groupWhere = " = '"+group.replace("'", "''")+"' ";
		}
		
		String sql = "SELECT MAX(placement_sort.name) AS placement_sort, "
				+ "		MAX(category.name) AS category, "
				+ "		MAX(brand.name) AS brand,  "
				+ "		MAX(marketing.name) AS marketing,  "
				+ "		MAX(location.name) AS location,  "
				+ "		MAX(type.name) AS type,  "
				+ "		MAX(quantity.name) AS quantity,  "
				+ "		MAX(implementation.name) AS implementation,  "
				+ "		MAX(prio.priority) AS priority,  "
				+ "		COUNT(DISTINCT fpa.placement_id)  AS done, "
				+ "		p.id,"
				+ "		p.id AS _id  "
				+ getSqlPlacementBody()
				+ " AND brand.name  " + groupWhere
				+ " GROUP BY p.id ORDER BY IFNULL(MAX(prio.priority),99), LOWER(MAX(placement_sort.name))";
		
		return Database.rawQuery(sql);
	}
	
	/**
	 * Options are deleted first for the same reason as in resetAll. Each statement builds
	 * getIncompletePlacementSQL anew, so the Java path check runs once per statement.
	 */
	public void deleteIncompletePlacementFeedback() {
		String sql = "UPDATE fp_answer_option "
				+ " SET deleted = 1, "
				+ "     mod_stamp = " + McApplication.getModStamp() + ", "
				+ "     mod_user =  '"+McApplication.getLoginUser().replace("'", "''")+"'"
				+ " WHERE deleted = 0  "
				+ " AND fp_answer_id IN( "
				+ "		SELECT id FROM fp_answer"
				+ "		WHERE deleted = 0"
				+ "		AND answer_id =  " + answerId + " "
				+ "		AND placement_id IN ( "+getIncompletePlacementSQL()+" ) "
				+ "	)";
		
		Database.getDatabase().execSQL(sql);
		
		sql = "UPDATE fp_answer "
				+ " SET deleted = 1, "
				+ "     mod_stamp = " + McApplication.getModStamp() + ", "
				+ "     mod_user =  '"+McApplication.getLoginUser().replace("'", "''")+"'"
				+ " WHERE deleted = 0  "
				+ " AND answer_id =  " + answerId + " "
				+ " AND placement_id IN ( "+getIncompletePlacementSQL()+" ) ";
		
		Database.getDatabase().execSQL(sql);
	}
	
	/**
	 * Counts the rows of the incomplete-placement set; a null read gives 0.
	 */
	public int getIncompletePlacementCount() {
		String sql = "SELECT COUNT(*) FROM "
				+ "( "
				+ getIncompletePlacementSQL()
				+ " )";
		
		Long count = Dao.readValueLong(sql);
		
		if(count == null) return 0;
		
		return count.intValue();
	}
	
	/**
	 * Runs the path handler over each answered placement's answers and the questionnaire's
	 * questions, collecting the ids it reports incomplete.
	 */
	public List<Long> getIncompletePlacementFeedbacks() {
		List<Long> result = new ArrayList<>();
		
		for (com.ge.s24.domain.Placement placement : getFpPlacements(answerId)) {
			List<FpAnswer> fpAnswers = getFpAnswers(placement.getId());
			List<Question> questions = getFpQuestions();
	
			PlacementCachedPathHandler handler = new PlacementCachedPathHandler(fpAnswers, questions);
			
			if (handler.isIncomplete()) {
				result.add(placement.getId());
			}
		}	
		return result;
	}
	
	/**
	 * The SQL part picks placements whose last live answer, the one with no successor at
	 * sort_order + 1, does not end the path as defined in getSqlPlacementBody. E.g. answers at
	 * sort_order 1 and 2 where 2 is a bool answered 1 with question_id_true set mark the placement
	 * incomplete. Ids found by the Java check are then united in, and the outer GROUP BY leaves
	 * each id once.
	 */
	protected String getIncompletePlacementSQL() {
		String sql = " SELECT placement_id FROM ("
				+ " SELECT placement_id "
				+ " FROM fp_answer fpa "
				+ "WHERE fpa.answer_id =  "+answerId+" "
				+ "AND fpa.deleted = 0 "
				+ "AND NOT EXISTS( "
				+ "		SELECT * from fp_answer fpa2 "
				+ "		WHERE fpa.placement_id = fpa2.placement_id  "
				+ "		 AND fpa.answer_id = fpa2.answer_id  "
				+ "		 AND fpa.sort_order+1 = fpa2.sort_order "
				+ "		 AND fpa2.deleted = 0 "
				+ " ) "
				+ " AND NOT EXISTS ( "
				+ "      	SELECT 1 "
				+ "        	FROM question q "
				+ "       	WHERE q.id = fpa.question_id "
				+ "   	    AND( (   	          q.question_id_true is null "
				+ "   				AND q.question_id_false is null  "
				+ "   				) "
				+ "   	    OR ( 	q.question_id_false is null "
				+ "   				AND fpa.num_value = 0 "
				+ "   				AND q.type = 'bool') "
				+ "   	    OR ( 	q.question_id_true is null "
				+ "   				AND fpa.num_value = 1 "
				+ "   				AND q.type = 'bool') "
				+ "			) "
				+ " 	 ) GROUP BY placement_id ";

		// Adds nothing when the Java check finds no incomplete placement.
		sql += checkIncompletePlacementFeedback();
		
		sql += ") GROUP BY placement_id ";
		
		return sql;
	}
	
	/**
	 * Returns UNION SELECT blocks listing the ids from getIncompletePlacementFeedbacks, or an
	 * empty string when there are none.
	 */
	protected String checkIncompletePlacementFeedback() {
		String sql = "";
		
		List<Long> placementIds = getIncompletePlacementFeedbacks();
		
		if(placementIds.size() > 0) {
			StringBuilder placementList = new StringBuilder();
			int i=0;
			sql += " UNION "
					+ " SELECT p.id AS placement_id "
					+ "	FROM placement p "
					+ "	WHERE p.deleted = 0 "
					+ " AND p.id IN (";
			Iterator<Long> iterator = placementIds.iterator();
			while (iterator.hasNext()) {
				placementList.append(iterator.next()+"");
				if(iterator.hasNext()) {
					placementList.append(",");
					// i counts commas written, so after every 200th comma the current IN list is
					// closed without that comma and a new UNION block is started; for example 450
					// ids give blocks of 200, 200 and 50.
					i++;
					// start a new UNION block every 200 ids
					if(i%200 == 0) {
						// Drops the comma just appended, since it belongs before an id that now
						// starts the next block.
						sql += placementList.substring(0, placementList.length() - 1);
						sql += ")";
						sql += " UNION "
								+ " SELECT p.id AS placement_id "
								+ "	FROM placement p "
								+ "	WHERE p.deleted = 0 "
								+ " AND p.id IN (";
						placementList = new StringBuilder();
					}
				}
			}
			// The last block is never empty, because a comma is only written when another id
			// follows it.
			sql += placementList.toString();
			sql += ")";
		}
		return sql;
	}

	/**
	 * Takes effect on SQL built after the call.
	 */
	public void setOnlyFeedback(boolean onlyFeedback) {
		this.onlyFeedback = onlyFeedback;
	}

	/**
	 * Takes effect on reset SQL built after the call.
	 */
	public void setOnlyMandatory(boolean onlyMandatory) {
		this.onlyMandatory = onlyMandatory;
	}

}
