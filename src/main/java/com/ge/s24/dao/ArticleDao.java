/*
 * Builds and runs SQLite statements for the per-article feedback (al_answer rows) attached to one
 * questionnaire answer of one article list, valid at a plan date. It counts answered articles per
 * group and in total, and returns cursors for listing, searching and grouping articles. It
 * soft-deletes feedback by setting deleted = 1 with a mod stamp and user, and it finds incomplete
 * feedback by combining SQL checks with an in-memory path check. It also looks for an earlier
 * answer whose feedback can prefill this one. The constructor fixes the shared scope, the two
 * setter flags narrow every statement built afterwards, and the prefill lookup records flags that
 * the getters read later.
 */
package com.ge.s24.dao;

import android.database.Cursor;

import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Articlelist;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.article.pathHandler.ArticleCachedPathHandler;
import com.ge.s24.questionaire.serviceday.article.ArticlelistType;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

import moco.p2s.client.communication.json.JSONObject;

public class ArticleDao {

	/**
	 * Id of the questionnaire answer whose al_answer rows every instance query and reset is
	 * limited to.
	 */
	private long answerId;
	private long articleListId;
	/**
	 * Articles count only when this formatted date falls between their active_from and active_to.
	 */
	private Date planDate;
	
	/**
	 * Stays null unless the constructor confirms a bestand list and a mission with undeleted
	 * mission_article rows; when set, it takes precedence over the client matrix join.
	 */
	private Long missionId;

	private Articlelist articlelist;
	/**
	 * Used for the client_article_matrix join and listing columns only while missionId is null.
	 */
	private Long clientTradeGroupId;
	
	/**
	 * These four are written only by getPrefillSql. sameArticlelist keeps its earlier value (false
	 * on a new instance) when the parent question has no JSON options.
	 */
	private long articleQuestionaireId;
	private boolean hasParentQuestion;
	private boolean sameQuestionnaire;
	private boolean sameArticlelist;
	/**
	 * Set through the setters; they change the SQL built after they are set, not statements
	 * already built.
	 */
	private boolean onlyMandatory;
	private boolean onlyFeedback;

	public ArticleDao(long answerId, long articleListId, Date planDate, Long clientTradeGroupId, Long missionId) {
		this.answerId = answerId;
		this.articleListId = articleListId;
		this.planDate = planDate;
		this.clientTradeGroupId = clientTradeGroupId;

		// The article list is loaded once; matrix joins later need its id and type.
		articlelist = Dao.read(articleListId, Articlelist.class);

		// Short-circuit order matters: the mission count query only runs for a non-null bestand
		// list.
		if (articlelist != null && 
			articlelist.getArticlelistType().equals(ArticlelistType.bestand) && 
			getMissionArticleCount(missionId)) {
			this.missionId = missionId;
		}
	}

	/**
	 * One row per a.grouping. total counts distinct articles and done counts distinct articles
	 * that have at least one qualifying al_answer from the left join in getSqlArticleBody.
	 */
	public List<ArticleGroup> getArticleGroups() {
		String sql = getSqlArticlelistBody();

		return Dao.readContainerObjects(ArticleGroup.class,
						 "SELECT grouping AS name, " +
					     "		COUNT(DISTINCT a.id) total," +
					     "		COUNT(DISTINCT aa.article_id) done " +
					     sql +
					     "GROUP BY a.grouping ORDER BY LOWER(a.grouping)");
	}

	public ArticleGroup getArticleTotal() {
		String sql = getSqlArticlelistBody();

		// Without GROUP BY this aggregate yields a single row; the empty ArticleGroup fallback
		// leaves total and done at 0 and name null.
		List<ArticleGroup> list = Dao.readContainerObjects(ArticleGroup.class,
						 "SELECT 'total' AS name, " +
					     "		COUNT(DISTINCT a.id) total," +
					     "		COUNT(DISTINCT aa.article_id) done " +
					     sql);
		
		if (list.size() > 0) {
			return list.get(0);
		}
		else {
			return new ArticleGroup();
		}
	}

	public ArticleGroup getArticleTotalMandatory() {
		String sql = getSqlArticlelistBody();

		// The mandatory condition is appended after the WHERE opened by getSqlArticlelistBody, so
		// it continues that clause.
		List<ArticleGroup> list = Dao.readContainerObjects(ArticleGroup.class,
						 "SELECT 'total' AS name, " +
					     "		COUNT(DISTINCT a.id) total," +
					     "		COUNT(DISTINCT aa.article_id) done " +
					     sql +
					     "		  AND a.mandatory = 1 ");
		
		if (list.size() > 0) {
			return list.get(0);
		}
		else {
			return new ArticleGroup();
		}
	}

	/**
	 * The caller's extra SQL is appended after the WHERE, so it must begin with AND. The login
	 * user has single quotes doubled so it stays one SQL string literal.
	 */
	protected String getSqlResetAnswer(String appand) {
		String sql = "UPDATE al_answer " +
				     " SET deleted = 1, " + 
				     "     mod_stamp = " + McApplication.getModStamp() + ", " +
				     "     mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "' " +
				     "WHERE deleted = 0 " + 
				     "  AND answer_id =  " + answerId + " ";
		
		// Restricts the reset to feedback on mandatory articles; the correlated subquery refers to
		// the outer al_answer row.
		if (onlyMandatory) {
			sql += " AND EXISTS ( SELECT id FROM article WHERE al_answer.article_id = id AND mandatory = 1) ";
		}
		
		if (appand != null) {
			sql += appand;
		}
		
		return sql;

	}

	/**
	 * Returns the id of an earlier answer whose article feedback can prefill this one, or null. As
	 * a side effect it sets the prefill flags read by isSameQuestionnaire and
	 * getArticleQuestionaireId, so call it before those getters.
	 */
	public Long getPossiblePrefillAnswer(Serviceday serviceday) {
		if (serviceday == null) {
			return null;
		}

		String sql = getPrefillSql(serviceday);

		if (sql == null || sql.isEmpty()) {
			return null;
		}

		return Dao.readValueLong(sql);
	}

	/**
	 * Chooses between two lookups. If the answer's question has a parent question, and that parent
	 * belongs to another questionnaire or another article list, the change-aware query is used.
	 * Otherwise previous answers to the matching question are searched.
	 */
	private String getPrefillSql(Serviceday serviceday) {
		Answer queryAnswer = Dao.read(answerId, Answer.class);
		Question queryQuestion = Dao.read(queryAnswer.getQuestionId(), Question.class);

		Question parentQuestion = queryQuestion.getQuestionIdParent() == null ?
									null : 
									Dao.read(queryQuestion.getQuestionIdParent(), Question.class);

		hasParentQuestion = parentQuestion != null;
		// Without a parent this is true, so sameQuestionnaire then holds by definition.
		sameQuestionnaire = !hasParentQuestion || (hasParentQuestion && queryQuestion.getReferenceId().equals(parentQuestion.getReferenceId()));

		if (hasParentQuestion) {
			// The question's reference_id is the questionnaire holding the article questions; it
			// feeds the not-same-questionnaire join.
			articleQuestionaireId = queryQuestion.getReferenceId();

			JSONObject prevQuestionOptions = parentQuestion == null ? null : 
				parentQuestion.getJsonOptions();

			if (prevQuestionOptions != null) {
				// The parent's options JSON names the article list it used. A missing key leaves
				// sameArticlelist false.
				Long prevArticlelistId = (Long) prevQuestionOptions.get("articlelistId");
				sameArticlelist = hasParentQuestion && prevArticlelistId != null && prevArticlelistId.equals(articleListId);
			}
		}


		if (hasParentQuestion && (!sameQuestionnaire || !sameArticlelist)) {
			return getPrefillSQlForChanges();
		}
		else {
			return getPrefillSqlForSameQuestionaireAndArticlelist();
		}
	}

	/**
	 * Finds earlier answers to the parent question for this answer. It applies only while the
	 * current answer has no undeleted al_answer rows. The earlier answer must hold feedback on
	 * articles whose num matches an active article of the current list.
	 */
	private String getPrefillSQlForChanges() {
		return getPrefillSqlHead() +
			   "  JOIN question q2 " +
			   "	ON a2.question_id = q2.id " +
			   "	AND q.question_id_parent = q2.id " +
			   "	AND a2.deleted = 0 " +
			   " WHERE a.id = " + answerId + " " +
			   "	AND NOT EXISTS ( SELECT aa.id FROM al_answer aa WHERE a.id = aa.answer_id AND aa.deleted = 0 ) " +
			   " 	AND EXISTS ( " +
			   " 					SELECT aa.id " + 
			   getArticleQuestionnaireAnwersBody(articleListId, articleQuestionaireId, planDate, sameQuestionnaire) +
			   " 					WHERE a2.id = aa.answer_id " +
			   " 					AND aa.deleted = 0 " +
			   " 				) " +
			   " ORDER BY sd2.real_date desc ";
	}

	/**
	 * Matches old feedback to the current list by article num rather than id. The al_answer
	 * article must share a num with an undeleted article (alias ala) of articlelistId that is
	 * active at planDate. For another questionnaire, the answer's question must also be the parent
	 * of a question in questionaireId.
	 */
	public static String getArticleQuestionnaireAnwersBody(long articlelistId, long questionaireId, Date planDate, boolean sameQuestionnaire) {
		String sql = " FROM al_answer aa " +
					 " JOIN article ala " +
					 "	ON " +
					 "	ala.articlelist_id = " + articlelistId + " " +
					 "	AND '" + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY).format(planDate) + "' BETWEEN ala.active_from AND ala.active_to " +
					 "	AND ala.deleted = 0 " +

					 " JOIN article a " +
					 "	ON aa.article_id = a.id " +
					 "	AND ala.num = a.num " +
					 "	AND a.deleted = 0 " ;

		// The quest_child and q_child aliases exist only when this join is added, and
		// getArticleQuestionaireAnswersSelect(false) relies on them.
		if (!sameQuestionnaire) {
			sql += getArticleQuestionnaireAnswersNotSameQuestionnaireConstraint(questionaireId);
		}

		return sql;
	}

	/**
	 * Expects alias aa from the body above. It keeps only feedback whose question is the parent of
	 * an undeleted question in the given questionnaire.
	 */
	public static String getArticleQuestionnaireAnswersNotSameQuestionnaireConstraint(long questionaireId) {
		return "  JOIN questionaire quest_child " +
			   "	ON quest_child.id =  " + questionaireId + " " +
			   "	AND quest_child.deleted = 0 " +
			   " JOIN question q_child " +
			   "	ON quest_child.id = q_child.questionaire_id " +
			   "	AND q_child.deleted = 0 " +
			   " 	AND aa.question_id = q_child.question_id_parent ";
	}

	/**
	 * Same questionnaire and list: the earlier answer's question must share reference_id and
	 * sort_order with the current one. Its options text must contain the article list id as a
	 * substring, checked with LIKE.
	 */
	private String getPrefillSqlForSameQuestionaireAndArticlelist() {
		return getPrefillSqlHead() +
				"  JOIN question q2 " +
				"   ON a2.question_id = q2.id " +
				"  AND q.reference_id = q2.reference_id " +
				"  AND q.sort_order = q2.sort_order " +
				" AND q2.options LIKE " + " '%" + articleListId + "%' " +
				" WHERE a.id = " + answerId + " " +
				"  AND NOT EXISTS ( SELECT id FROM al_answer WHERE a.id = answer_id AND deleted = 0 ) " +
				"   AND EXISTS ( SELECT id FROM al_answer WHERE a2.id = answer_id AND deleted = 0 ) " +
				" ORDER BY sd2.real_date  desc ";
	}

	/**
	 * Soft-deletes the options of al_answer rows of this answer. The extra condition is placed
	 * inside the IN subquery before the closing parenthesis, so it filters the al_answer rows, not
	 * the options.
	 */
	protected String getSqlResetAnswerOption(String appandWhere) {
		String sql = "UPDATE al_answer_option  "  +
				" SET deleted = 1, " + 
				"     mod_stamp = " + McApplication.getModStamp() + ", " +
				"     mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "' " +
				"WHERE deleted = 0 " + 
				"  AND al_answer_id IN ( " +
				"		SELECT aa.id  " +
				"		FROM al_answer aa " +
				"		JOIN article a " +
				"		  ON aa.article_id = a.id " + 
				(onlyMandatory ? 
				"		  AND a.mandatory = 1 " : "" ) + 
				"		WHERE aa.deleted = 0 " +
				"		  AND aa.answer_id =  " + answerId +
				" " ;

		if (appandWhere != null) {
			sql += appandWhere;
		}

		sql += " ) ";
		return sql;
	}

	/**
	 * Top-level questions of a questionnaire in sort order. The id is bound as a parameter.
	 */
	public static List<Question> getAlQuestionsWithoutParentId(Long questionaireId) {
		String[] args = new String[]{questionaireId + ""};
		
		return Dao.readObjects(Question.class, 
				"SELECT q.* FROM question q " +
				"WHERE q.questionaire_id = ? " +
				"AND q.deleted = 0 " + 
				"AND q.question_id_parent IS NULL " +
				"ORDER BY q.sort_order ", args);
	}

	/**
	 * All undeleted questions of the questionnaire referenced by this answer's question, meaning
	 * the article questions asked per article.
	 */
	public List<Question> getAlQuestions() {
		String[] args = new String[]{answerId + ""};
		
		return Dao.readObjects(Question.class, 
				"SELECT aq.* FROM answer a " +
				"JOIN question q ".concat(
				"  ON a.question_id = q.id " +
				"JOIN question aq ").concat(
				"  ON q.reference_id = aq.questionaire_id " +
				" AND aq.deleted = 0 " +
				"WHERE a.id = ? ") +
				"ORDER BY aq.sort_order ", args);
	}

	/**
	 * Distinct articles that have at least one undeleted al_answer row for the given answer; GROUP
	 * BY removes duplicates inside the IN list.
	 */
	public static List<com.ge.s24.domain.Article> getAlArticles(Long answerId) {
		String[] args = new String[] {answerId + ""};
		
		return Dao.readObjects(com.ge.s24.domain.Article.class, 
				"SELECT * FROM article WHERE id IN (" +
				"  SELECT ala.article_id " +
				"  FROM al_answer ala " +
				"  WHERE ala.answer_id = ?" +
				"  AND ala.deleted = 0" +
				" GROUP BY ala.article_id " +
				")", args);
	}

	/**
	 * One article's feedback rows in sort_order, the order the path handler walks them.
	 */
	public List<AlAnswer> getAlAnswers(Long articleId) {
		String[] args = new String[] {articleId + "", answerId + ""};
		
		return Dao.readObjects(AlAnswer.class, 
				"SELECT ala.* FROM al_answer ala " +
				"WHERE ala.article_id = ? " +
				"AND ala.answer_id = ? " +
				"AND ala.deleted = 0 " +
				"ORDER BY ala.sort_order ", args);
	}

	/**
	 * Only the client-matrix case has real listing columns. With a mission, or without a trade
	 * group, constant -1 and '' keep the cursor's column set the same.
	 */
	public Cursor getArticleCursor() {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
		String sql = 
				(missionId == null && clientTradeGroupId != null ?
				"SELECT a.name, " +
				"		COALESCE(a.mandatory,0) AS mandatory,  " +
				"		a.id, a.ean  " +
				"	,	matrix.listing, " +
				"		matrix.listing_name " : 
				"SELECT a.name, " +
				"		COALESCE(a.mandatory,0) AS mandatory,  " +
				"		a.id, a.ean  " +
				"	,	-1 AS listing, " +
				"		'' AS listing_name ") +

				"FROM article a ";
			
			// The mission join wins over the matrix join; both are inner joins that drop articles
			// outside the mission or matrix.
			if (missionId != null) {
				sql += getSqlMissionArticleRestrictionJoin(missionId);
			}
			else if (clientTradeGroupId != null) {
				sql += getSqlClientArticleMatrixRestrictionJoin(clientTradeGroupId, articlelist, planDate);
			}
		
		sql += " WHERE a.deleted = 0 " +
			"    AND a.articlelist_id = " + articleListId + " " +
			"   " + " AND '" + sdf.format(planDate) + "' BETWEEN a.active_from AND a.active_to " + 
			"ORDER BY a.GROUPING, LOWER(a.name), a.id";

		return Database.rawQuery(sql);
	}

	/**
	 * Produces one row per article question × article of the list for this answer. The LEFT JOIN
	 * keeps pairs without feedback, with aa columns null, so the table has a cell for every pair.
	 */
	public Cursor getAlAnswerTable() {
		String sql = "SELECT aq.id question_id, " +
				"			a.id article_id,  " +
				"		an.id answer_id, " +
				"			aa.id, " +
				"			aa.char_value, " +
				"			aa.num_value, " +
				"			aa.sort_order, " +
				"			aa.timestamp_value, " +
				"			aa.details, " +
				"			aa.deleted,"+
				"			aa.mod_stamp ".concat(
				"FROM answer an ").concat(
				"JOIN question q   ").concat(
				"  ON an.question_id = q.id" +
				" JOIN question aq   ").concat(
				"  ON q.reference_id = aq.questionaire_id" +
				" AND aq.deleted = 0 ").concat(
				" JOIN article a   ").concat(
				"  ON a.articlelist_id = " +articleListId + " ").concat( 
				" LEFT JOIN al_answer aa   ").concat(
				"  ON an.id = aa.answer_id " +
				" AND aq.id = aa.question_id " +
				" AND a.id = aa.article_id " +
				" AND aa.deleted = 0 "); 
			
		if (missionId != null) {
			sql += getSqlMissionArticleRestrictionJoin(missionId);
		}
		else if (clientTradeGroupId != null) {
			sql += getSqlClientArticleMatrixRestrictionJoin(clientTradeGroupId, articlelist, planDate);
		}

		// appandArticleChecks opens the WHERE clause, so the answer filter has to follow it as an
		// AND.
		sql = appandArticleChecks(sql) + "AND an.id =  " + answerId + 
				" ORDER BY a.GROUPING, LOWER(a.name),a.id, aq.sort_order ";
		
		Cursor cursor = Database.getDatabase().rawQuery(sql, null);

		return cursor;
	}

	/**
	 * Options go first: their UPDATE selects al_answer rows with deleted = 0. Resetting answers
	 * first would leave that subquery empty and orphan the options.
	 */
	public void resetAll() {
		Database.getDatabase().execSQL(getSqlResetAnswerOption(null));		
		Database.getDatabase().execSQL(getSqlResetAnswer(null));		
	}

	public void resetGroup(String group) {
		// A null group matches articles whose grouping IS NULL. The fragment ends with the closing
		// parenthesis of its own subquery and is passed to both resets in the same option-first
		// order.
		String part = group == null ? 
						"AND article_id IN ( SELECT id FROM article WHERE grouping IS NULL " :
						"AND article_id IN ( SELECT id FROM article WHERE grouping =  '" + group.replace("'", "''") + "' " ;

		part += "      AND deleted = 0 ) ";

		Database.getDatabase().execSQL(getSqlResetAnswerOption(part));		
		Database.getDatabase().execSQL(getSqlResetAnswer(part));		
	}

	public void resetArticle(long articleId) {
		String sql =  "AND article_id = " + articleId;

		Database.getDatabase().execSQL(getSqlResetAnswerOption(sql));		
		Database.getDatabase().execSQL(getSqlResetAnswer(sql));
	}

	/**
	 * Looks up the single undeleted feedback row for one answer, article and question.
	 */
	public AlAnswer getAlAnswerBy(long answerId, long articleId, long questionId) {
		String[] args = new String[] {answerId + "", 
									  articleId + "", 
									  questionId+ ""};
		
		return Dao.readObject(AlAnswer.class, 
				"SELECT * FROM al_answer " +
				"WHERE answer_id = ? " +
				"and article_id = ? " +
				"and question_id = ? ".concat(
				"and deleted = 0 "), args);
	}

	/**
	 * The left join counts an al_answer row only if its question has neither question_id_true nor
	 * question_id_false. A bool question also counts when answered 0 without question_id_false, or
	 * answered 1 without question_id_true. Other rows leave aa columns null, so they do not raise
	 * done.
	 */
	public static String getSqlArticleBody(long answerId, Long clientTradeGroupId, Long missionId, Articlelist articlelist, Date planDate) {
		String sql = " FROM  article a " +
		" LEFT JOIN al_answer aa " +
		"        ON aa.article_id = a.id " +
		"      AND aa.deleted = 0 " +
		"      AND aa.answer_id =  " + answerId + " " +
		"      AND EXISTS ( " +
		"      	SELECT 1 " +
		"       FROM question q " +
		"       WHERE q.id = aa.question_id " +
		"   	    AND( ( " +
		"   	            q.question_id_true is null " +
		"   	        AND q.question_id_false is null " +
		"   	        ) " +
		"   	    OR (    q.question_id_false is null " +
		"   	        AND aa.num_value = 0 " +
		"   	        AND q.type = 'bool') " +
		"   	    OR (    q.question_id_true is null " +
		"   	        AND aa.num_value = 1 " +
		"   	        AND q.type = 'bool')" + 
		"		)	" + 
		" 	 ) ";

		// Same precedence as getArticleCursor: the mission join first, the client matrix only
		// without a mission.
		if (missionId != null) {
			sql += getSqlMissionArticleRestrictionJoin(missionId);
		}
		else if (clientTradeGroupId != null) {
			sql += getSqlClientArticleMatrixRestrictionJoin(clientTradeGroupId, articlelist, planDate);
		}

		return sql;
	}

	/**
	 * Appends the article-list WHERE to the body. With onlyFeedback the left join is narrowed to
	 * articles that have qualifying feedback.
	 */
	protected String getSqlArticlelistBody() {
		String sql = getSqlArticleBody(answerId, clientTradeGroupId, missionId, articlelist, planDate);

		sql = appandArticleChecks(sql);

		if (onlyFeedback) {
			sql += " AND aa.id IS NOT NULL ";
		}
		
		return sql;
	}

	/**
	 * dispo lists check cam.dispo, retoure lists check cam.retoure, and every other type falls
	 * back to cam.stock.
	 */
	protected static String getClientArticleMatrixArticlelistRestriction(Articlelist articlelist) {
		if (articlelist.getType().equals(ArticlelistType.dispo.toString())) {
			return " AND cam.dispo = 1 ";
		}
		else if (articlelist.getType().equals(ArticlelistType.retoure.toString())) {
			return " AND cam.retoure = 1 ";
		}

		return " AND cam.stock = 1 "; 
	}

	public static String getSqlMissionArticleRestrictionJoin(Long missionId) {
		String sql = "JOIN mission_article mar " +
					 "	ON mar.mission_id = " + missionId + " " +
					 "	AND a.num = mar.num " +
					 "	AND mar.deleted = 0 ";

		return sql;
	}

	/**
	 * Builds a derived table keyed by article num. Articles of the list active at planDate that
	 * have matrix rows for the trade group and the list-type flag get MAX(listing) and
	 * MAX(listing_name). Active articles with no matrix row for the group at all get -1 and ''.
	 * The inner join drops articles that have matrix rows but none with the required flag.
	 */
	public static String getSqlClientArticleMatrixRestrictionJoin(Long clientTradeGroupId, Articlelist articlelist, Date planDate) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
		String sql = " JOIN ( ".concat(
					 "SELECT a.num, MAX(cam.listing) as listing, MAX(cam.listing_name) as listing_name " +
					 "FROM client_article_matrix cam ".concat(
					 "JOIN article a ").concat(
					 "	ON cam.num = a.num" +
					 "	AND a.articlelist_id = " + articlelist.getId() + " " +
					 "   " + " AND '" + sdf.format(planDate) + "' BETWEEN a.active_from AND a.active_to " + 
					 "	AND a.deleted = 0 ")).concat(
					 "WHERE cam.client_trade_group_id = " + clientTradeGroupId + " " +
					 getClientArticleMatrixArticlelistRestriction(articlelist) +
					 " AND cam.deleted = 0 " +
					 "GROUP BY a.num ").concat(
					 " UNION ").concat(
					 " SELECT a.num, -1 AS listing, '' as listing_name " +
					 "FROM article a " +
					 "WHERE a.articlelist_id = " + articlelist.getId() + " " +
					 "   " + " AND '" + sdf.format(planDate) + "' BETWEEN a.active_from AND a.active_to " + 
					 "	AND a.deleted = 0 " +
					 "   AND NOT EXISTS ( " +
					 "		SELECT 1 " +
					 "		FROM client_article_matrix cam " +
					 "		WHERE cam.client_trade_group_id = " + clientTradeGroupId + " " +
					 "		AND a.num = cam.num " +
					 "		AND cam.deleted = 0 " +
					 "	) ".concat(
					 "GROUP BY a.num")
					 ) + 	" ) matrix ON a.num = matrix.num ";
		return sql;
	}

	/**
	 * Selects this answer's al_answer rows whose article belongs to articlelistId and has an
	 * undeleted matrix entry for the trade group with the list-type flag. The articlelist argument
	 * only supplies that flag.
	 */
	public static String getSqlForCopyOldAlAnswersToNewFeedbackArticleQuestion(Articlelist articlelist, Long answerId, Long articlelistId, Long clientTradeGroupId) {
		String sqlForCopyOldRessults = "SELECT * FROM AL_ANSWER " +
				   						   "WHERE EXISTS ( SELECT  a.id, a.articlelist_id FROM ARTICLE a " +
				   						   		"WHERE AL_ANSWER.article_id = a.id " +
				   						   		"AND a.articlelist_id = " + articlelistId + " " + 
				   						   		"AND a.deleted = 0 " +
				   						   		"AND EXISTS (SELECT cam.client_trade_group_id, cam.stock, cam.retoure, cam.dispo  FROM CLIENT_ARTICLE_MATRIX cam WHERE a.num = cam.num " + 
				   						              getClientArticleMatrixArticlelistRestriction(articlelist) + " " +
				   						   		      "AND cam.client_trade_group_id = " + clientTradeGroupId + " " +
				   						   		      "AND cam.deleted = 0)) " + 
				   						      		"AND al_answer.answer_id= " + answerId;

		return sqlForCopyOldRessults;
	}

	/**
	 * Opens the WHERE clause, so the passed SQL must not contain one yet. The fixed-width
	 * yyyy-MM-dd HH:mm:ss text sorts like the dates it encodes, so BETWEEN on strings compares
	 * chronologically.
	 */
	public String appandArticleChecks(String sql) {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
		sql += " WHERE a.deleted = 0 " +
			"    AND a.articlelist_id = " + articleListId + " " +
			"   " + " AND '" + sdf.format(planDate) + "' BETWEEN a.active_from AND a.active_to ";

		if (onlyMandatory) {
			sql += " AND a.mandatory = 1 ";
		}

		// Repeats the mission restriction as a WHERE filter on top of any join already added.
		if (missionId != null) {
			sql += " AND a.num IN (SELECT num FROM mission_article WHERE mission_id = " + missionId + ") ";			
		}

		return sql;
	}

	public long getArticleQuestionaireId() {
		return articleQuestionaireId;
	}

	public Long getMissionId() {
		return missionId;
	}

	public boolean isSameQuestionnaire() {
		return sameQuestionnaire;
	}

	public void setOnlyFeedback(boolean onlyFeedback) {
		this.onlyFeedback = onlyFeedback;
	}

	public void setOnlyMandatory(boolean onlyMandatory) {
		this.onlyMandatory = onlyMandatory;
	}

	/**
	 * The count queries alias their columns as name, total and done to match these fields.
	 */
	public static class ArticleGroup {
		public String name;
		public int total;
		public int done;
	}

	public static class Article {
		public String name;
		public String ean;
		public String num;
		public long id;
		public int done;
		/**
		 * Defaults to -1, the same value the queries use for articles without a matrix listing.
		 */
		public int listing = -1;
		public String listing_name;
	}

	public Article getArticleByEAN(String ean) {
		// GROUP BY a.id collapses the rows multiplied by the al_answer left join. done is
		// therefore 0 or 1, and MAX picks the article's single values.
		String sql = "SELECT MAX(a.name) AS name, " +
				"		MAX(a.ean) AS ean, " +
				"		MAX(a.num) AS num,  " +
				"		COUNT(DISTINCT aa.article_id)  AS done, " +
				"		a.id," +
				"		a.id AS _id  " +
				getSqlArticlelistBody() + 
				"  AND  a.ean = ? GROUP BY a.id ORDER BY LOWER(MAX(a.name))";

		String[] args = new String[] {ean};
		
		List<Article> list = Dao.readContainerObjects(Article.class, sql, args);

		if (list.size() > 0) {
			return list.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * Same as the EAN lookup but by article num; null when nothing matches the filters.
	 */
	public Article getArticleByNum(String num) {
		String sql = "SELECT MAX(a.name) AS name, " +
				"		MAX(a.ean) AS ean, " +
				"		MAX(a.num) AS num,  " +
				"		COUNT(DISTINCT aa.article_id)  AS done, " +
				"		a.id," +
				"		a.id AS _id  " +
				getSqlArticlelistBody() + 
				"  AND  a.num = ? GROUP BY a.id ORDER BY LOWER(MAX(a.name))";

		String[] args = new String[] {num};
		
		List<Article> list = Dao.readContainerObjects(Article.class, sql, args);

		if (list.size() > 0) {
			return list.get(0);
		}
		else {
			return null;
		}
	}

	/**
	 * The term is wrapped in % for a substring match on name, EAN or num. a.id AS _id supplies the
	 * row id column Android cursor adapters require.
	 */
	public Cursor getArticleCursorForSearch(String search) {
		String sql =  "SELECT MAX(a.name) AS name, " +
							"		MAX(a.ean) AS ean, " +
							"		MAX(a.num) AS num,  " +
							"		COUNT(DISTINCT aa.article_id)  AS done, " +
							"		a.id," +
							"		a.id AS _id  " +

				   getSqlArticlelistBody() + "  " +
				   "AND ( a.name LIKE ? " +
				   "			OR a.ean LIKE ? " +
				   "			OR a.num LIKE ? ) ".concat(
				   " GROUP BY a.id ORDER BY LOWER(MAX(a.name))")
				   		;
			
		search = "%" + search + "%";
		String[] args = new String[] {search, search, search};
		
		Cursor cursor = Database.rawQuery(sql, args);
		return cursor;
	}

	public Cursor getArticleCursorForGroup(String group) {
		// Quotes are doubled so the group name stays one literal; null matches ungrouped articles.
		String partGroup = group == null ? 
				"is NULL " : 
				" = '" + group.replace("'", "''") + "' " ;

		// ifnull falls back to -1 and '' for articles that have no matrix listing.
		String sql = (missionId == null && clientTradeGroupId != null ?
				"SELECT MAX(a.name) AS name, " +
				"		MAX(a.ean) AS ean, " +
				"		MAX(a.num) AS num,  " +
				"		COUNT(DISTINCT aa.article_id)  AS done, " +
				"		a.id"+ "  "  +
				",	ifnull(MAX(matrix.listing),-1) AS listing, " +
				"		ifnull(MAX(matrix.listing_name),'') AS listing_name " : 
				"SELECT MAX(a.name) AS name, " +
				"		MAX(a.ean) AS ean, " +
				"		MAX(a.num) AS num,  " +
				"		COUNT(DISTINCT aa.article_id)  AS done, " +
				"		a.id"+ "  "  +
				",	-1 AS listing, " +
				"		'' AS listing_name ") +
	   
				getSqlArticlelistBody() +   
				" AND a.grouping  " + partGroup  +
				"GROUP BY a.id " +
				"ORDER BY LOWER(MAX(a.name))"
				;
			
		Cursor cursor = Database.rawQuery(sql);
	
		return cursor;
	}

	/**
	 * Soft-deletes options first and then answers for every article that getIncompleteArticleSQL
	 * reports. That SQL is built separately for each statement, so the path check runs twice.
	 */
	public  void deleteIncompleteArticleFeedback() {
		Database.getDatabase().execSQL("UPDATE al_answer_option " +
				" SET deleted = 1, " + 
				"     mod_stamp = " + McApplication.getModStamp() + ", " +
				"     mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "' " +
				"WHERE deleted = 0 " +
				"  AND al_answer_id IN( " +
				"		SELECT id " +
				"		FROM al_answer	" +
				"		WHERE deleted = 0 " +
				"		  AND answer_id = " + answerId + " " +
				"		  AND article_id IN ( " +  getIncompleteArticleSQL() + " ) " +
				"	)");
		
		Database.getDatabase().execSQL("UPDATE al_answer " +
			" SET deleted = 1, " + 
			"     mod_stamp = " + McApplication.getModStamp() + ", " +
			"     mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "' " +
			"WHERE deleted = 0 " +
			"  AND answer_id = " + answerId + " " +
			"  AND article_id IN ( " + getIncompleteArticleSQL() + " ) ");
	}
	
	/**
	 * Same two-step soft delete, but the in-memory part uses areArticleValid instead of
	 * isIncomplete.
	 */
	public  void deleteIncompleteArticleFeedbackNew() {
		Database.getDatabase().execSQL("UPDATE al_answer_option " +
				" SET deleted = 1, " + 
				"     mod_stamp = " + McApplication.getModStamp() + ", " +
				"     mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "' " +
				"WHERE deleted = 0 " +
				"  AND al_answer_id IN( " +
				"		SELECT id " +
				"		FROM al_answer	" +
				"		WHERE deleted = 0 " +
				"		  AND answer_id = " + answerId + " " +
				"		  AND article_id IN ( " +  getIncompleteArticleSQLNew() + " ) " +
				"	)");
		
		Database.getDatabase().execSQL("UPDATE al_answer " +
			" SET deleted = 1, " + 
			"     mod_stamp = " + McApplication.getModStamp() + ", " +
			"     mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "' " +
			"WHERE deleted = 0 " +
			"  AND answer_id = " + answerId + " " +
			"  AND article_id IN ( " + getIncompleteArticleSQLNew() + " ) ");
	}

	/**
	 * Wraps the incomplete-article query in COUNT(*); a null result reads as 0.
	 */
	public int getIncompleteArticleCount() {
		String sql = "SELECT COUNT(*) FROM ( " + getIncompleteArticleSQL() + " )";
		Long value = Dao.readValueLong(sql);
		return value == null ? 0 : value.intValue();
	}

	/**
	 * For each article with feedback, a path handler checks its ordered answers against the
	 * article questions. Ids the handler marks incomplete are collected. getAlQuestions is
	 * re-queried for each article.
	 */
	public List<Long> getIncompleteArticleFeedbacks() {
		List<Long> articleIds = new ArrayList<Long>();
		
		for (com.ge.s24.domain.Article article: getAlArticles(answerId)) {
			ArticleCachedPathHandler articlePathHandler = new ArticleCachedPathHandler(getAlAnswers(article.getId()), getAlQuestions());
			if (articlePathHandler.isIncomplete()) {
				articleIds.add(article.getId());
			}
		}

		return articleIds;
	}
	
	/**
	 * Collects articles whose feedback the path handler reports as not valid; used by the ...New
	 * delete variant.
	 */
	public List<Long> getIncompleteArticleFeedbacksForDelete() {
		List<Long> articleIds = new ArrayList<Long>();
		
		for (com.ge.s24.domain.Article article: getAlArticles(answerId)) {
			ArticleCachedPathHandler articlePathHandler = new ArticleCachedPathHandler(getAlAnswers(article.getId()), getAlQuestions());
			if (!articlePathHandler.areArticleValid()) {
				articleIds.add(article.getId());
			}
		}

		return articleIds;
	}

	/**
	 * True when the mission has at least one undeleted mission_article row. A null id produces
	 * mission_id = null, which matches no row, so the result is false.
	 */
	public boolean getMissionArticleCount(Long missionId) {
		String sql = "SELECT COUNT(*) FROM  mission_article  " +
				"					WHERE deleted = 0 AND mission_id = " + missionId;
		Long count = Dao.readValueLong(sql);
		return count != null && count.intValue() > 0;
	}
	
	/**
	 * The narrow form renames article_id to ala.id and question_id to q_child.id. That maps old
	 * feedback onto the current list's article and child question, but it needs the body built
	 * with sameQuestionnaire false.
	 */
	public static String getArticleQuestionaireAnswersSelect(boolean allColumns) {
		String sql = "";

		if (allColumns) {
			sql += "SELECT aa.* ";
			return sql;
		}

		sql += "SELECT " +
			"	aa.id, " + 
			"	aa.answer_id, " +
			"	ala.id AS article_id, " + 
			" q_child.id AS question_id, " +
			"	aa.char_value, " + 
			"	aa.num_value, " + 
			" aa.timestamp_value, " +  
			" aa.sort_order, " +
			" aa.details, " +
			" aa.mod_user, " +
			" aa.mod_stamp, " +
			"	aa.deleted ";
		
		return sql;
	}

	/**
	 * Pairs this answer with undeleted answers a2 on servicedays of the same place and service
	 * whose real_date is before this serviceday's plan_date. Callers sort by real_date descending,
	 * newest first.
	 */
	private String getPrefillSqlHead() {
		return " SELECT a2.id, sd2.real_date " +
			   " FROM answer a " +
			   "  JOIN serviceday sd " +
			   "    ON a.serviceday_id = sd.id " +
			   "  JOIN question q " +
			   "   ON a.question_id = q.id " +
			   " JOIN serviceday sd2 " +
			   "    ON sd.place_id = sd2.place_id " +
			   "  AND sd.service_id = sd2.service_id " +
			   "  AND sd.plan_date > sd2.real_date " +
			   "  AND sd2.deleted = 0 " +
			   " JOIN answer a2 " +
			   "    ON sd2.id = a2.serviceday_id " +
			   "  AND a2.deleted = 0 ";
	}

	/**
	 * First part: for each article, the last undeleted feedback row (no row with sort_order + 1).
	 * It keeps the article when that row's question is not one of the qualifying kinds used in
	 * getSqlArticleBody. The path-handler ids are then UNIONed in, and the outer GROUP BY removes
	 * duplicates.
	 */
	protected String getIncompleteArticleSQL() {
		String sql = 
				" SELECT article_id FROM ( " +
				" " +
				"SELECT article_id " +
				"FROM al_answer aa " + 
				"WHERE aa.answer_id =  " + answerId + " " +
				"AND aa.deleted = 0 " +
				"AND NOT EXISTS( " + 
				"		SELECT * from al_answer aa2 " +
				"		WHERE aa.article_id = aa2.article_id  "  +
				"		 AND aa.answer_id = aa2.answer_id  " +  
				"		 AND aa.sort_order+1 = aa2.sort_order " +
				"		 AND aa2.deleted = 0  ) "  +
   				" AND NOT EXISTS (       " + 
   				"	SELECT 1        " + 
   				"	FROM question q        " + 
   				"	WHERE q.id = aa.question_id " +   
   				"   	    AND( (   " + 
   				"	            q.question_id_true is null  " + 
   				" 	        AND q.question_id_false is null   " + 
   				" 	        )  " + 
   				" 	    OR (    q.question_id_false is null  " + 
   				" 	        AND aa.num_value = 0  " + 
   				" 	        AND q.type = 'bool')  " + 
   				" 	    OR (    q.question_id_true is null  " + 
   				" 	        AND aa.num_value = 1  " + 
   				" 	        AND q.type = 'bool')  " + 
				"		)	  " +  
				"	 ) " +
	   					
   				"GROUP BY article_id  ";
		
				// The fragment is empty or starts with UNION, so it must come before the closing
				// parenthesis of the derived table.
				sql += checkIncompleteArticleFeedback();
				
				sql += ") GROUP BY article_id ";
				
		return sql;
	}
	
	protected String getIncompleteArticleSQLNew() {
		String sql = 
				" SELECT article_id FROM ( " +
				" " +
				"SELECT article_id " +
				"FROM al_answer aa " + 
				"WHERE aa.answer_id =  " + answerId + " " +
				"AND aa.deleted = 0 " +
				"AND NOT EXISTS( " + 
				"		SELECT * from al_answer aa2 " +
				"		WHERE aa.article_id = aa2.article_id  "  +
				"		 AND aa.answer_id = aa2.answer_id  " +  
				"		 AND aa.sort_order+1 = aa2.sort_order " +
				"		 AND aa2.deleted = 0  ) "  +
   				" AND NOT EXISTS (       " + 
   				"	SELECT 1        " + 
   				"	FROM question q        " + 
   				"	WHERE q.id = aa.question_id " +   
   				"   	    AND( (   " + 
   				"	            q.question_id_true is null  " + 
   				" 	        AND q.question_id_false is null   " + 
   				" 	        )  " + 
   				" 	    OR (    q.question_id_false is null  " + 
   				" 	        AND aa.num_value = 0  " + 
   				" 	        AND q.type = 'bool')  " + 
   				" 	    OR (    q.question_id_true is null  " + 
   				" 	        AND aa.num_value = 1  " + 
   				" 	        AND q.type = 'bool')  " + 
				"		)	  " +  
				"	 ) " +
	   					
   				"GROUP BY article_id  ";
		
		sql += checkIncompleteArticleFeedbackNew();
		
		sql += ") GROUP BY article_id ";
		
		return sql;
	}

	/**
	 * Turns the path-handler ids into UNIONed SELECTs whose IN lists each hold up to 200 ids. With
	 * no ids it returns an empty string.
	 */
	protected String checkIncompleteArticleFeedback() {
		List<Long> completeArticleFeedbacks = getIncompleteArticleFeedbacks();
		String sql = "";
		
		if (completeArticleFeedbacks.size() > 0) {
			StringBuilder articleListText = new StringBuilder();
			
			Iterator<Long> it = completeArticleFeedbacks.iterator();
			
			int splitIndex = 0;
			int chunkSize = 200;
			
			sql = " UNION  "  +
				"SELECT a.id AS article_id " + 
				"	FROM article a " +
				"	WHERE a.deleted = 0 " + 
				" AND a.id IN (" ;

			while(it.hasNext()) {
				articleListText.append(it.next() + "");
				
				if (it.hasNext()) {
					articleListText.append(",");
					
					// Counts ids that already have a trailing comma. At every 200th the block is
					// closed without that comma. Example: 450 ids give blocks of 200, 200 and 50;
					// with exactly 400 the last id adds no comma, so no empty block follows.
					splitIndex++;
					// split the id list into IN blocks of at most chunkSize entries
					if (splitIndex % chunkSize == 0) {
						sql += articleListText.substring(0, articleListText.length() - 1);
						sql += ")";
						
						sql += " UNION  "  +
							   "SELECT a.id AS article_id " + 
							   "	FROM article a " +
							   "	WHERE a.deleted = 0 " + 
							   " AND a.id IN (" ;
						
						articleListText = new StringBuilder();
					}
				}
			}

			// The remaining ids carry no trailing comma, because the last id never gets one.
			sql += articleListText.toString();
			sql += ")";
		}
		
		return sql;
	}
	
	/**
	 * Same chunked UNION builder, fed by getIncompleteArticleFeedbacksForDelete instead.
	 */
	protected String checkIncompleteArticleFeedbackNew() {
		List<Long> completeArticleFeedbacks = getIncompleteArticleFeedbacksForDelete();
		String sql = "";
		
		if (completeArticleFeedbacks.size() > 0) {
			StringBuilder articleListText = new StringBuilder();
			
			Iterator<Long> it = completeArticleFeedbacks.iterator();
			
			int splitIndex = 0;
			int chunkSize = 200;
			
			sql = " UNION  "  +
				"SELECT a.id AS article_id " + 
				"	FROM article a " +
				"	WHERE a.deleted = 0 " + 
				" AND a.id IN (" ;

			while(it.hasNext()) {
				articleListText.append(it.next() + "".toString());
				
				if (it.hasNext()) {
					articleListText.append(",");
					
					splitIndex++;
					// split the id list into IN blocks of at most chunkSize entries
					if (splitIndex % chunkSize == 0) {
						sql += articleListText.substring(0, articleListText.length() - 1);
						sql += ")";
						
						sql += " UNION  "  +
							   "SELECT a.id AS article_id " + 
							   "	FROM article a " +
							   "	WHERE a.deleted = 0 " + 
							   " AND a.id IN (" ;
						
						articleListText = new StringBuilder();
					}
				}
			}

			sql += articleListText.toString();
			sql += ")";
		}
		
		return sql;
	}
}
