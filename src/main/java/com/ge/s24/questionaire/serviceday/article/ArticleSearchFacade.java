/*
 * Gives the article search screens their data for one answer: the constructor resolves the article
 * list, plan date, client trade group and mission once, and every later query reuses them. Search
 * queries filter articles by list, deletion flag and an active window around the plan date. A join
 * from getClientMatrixRestriction narrows which articles may be offered. Totals for recorded
 * articles come from the answer_article rows of the same answer.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.database.Cursor;

import com.ge.s24.dao.ArticleDao;
import com.ge.s24.dao.MissionDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Articlelist;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.serviceday.ArticleSortimentHandler;
import com.ge.s24.util.StringUtils;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.date.Weekday;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ArticleSearchFacade implements Serializable {

	private static final long serialVersionUID = -4531219250394427139L;
	
	
	/**
	 * Fixed for the lifetime of the facade, so the article list and plan date cannot change after
	 * construction.
	 */
	private final Answer answer;
	private final long articleListId;
	private final Articlelist articlelist;
	private final Long missionId;
	private final Date planDate;
	private final Long clientTradeGroupId;
	
	private static final String DEFAULT_EAN = "-";
	
	/**
	 * Plan dates are formatted to this text form so the BETWEEN checks on active_from and
	 * active_to compare against it.
	 */
	private final SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
	
    /**
     * Reads records in a fixed order: the question gives the article list id, the service day
     * gives the plan date and place, and the place gives the trade group. The service day must be
     * read before the place.
     */
    public ArticleSearchFacade(Answer answer) {
    	
		this.answer = answer;
		
		Question question = Dao.read(answer.getQuestionId(), Question.class);
		this.articleListId = question.getReferenceId();
		this.articlelist = Dao.read(articleListId, Articlelist.class);
    	Serviceday serviceday = Dao.read( answer.getServicedayId(), Serviceday.class );
    	this.planDate = serviceday.getPlanDate();
    	Place place = Dao.read(serviceday.getPlaceId(), Place.class);
    	clientTradeGroupId = place.getClientTradeGroupId();
    	
    	// check mission
    	ArticleDao articleDao = new ArticleDao(answer.getId(), articleListId, planDate, clientTradeGroupId, MissionDao.getMissionIdByMissionAssignment(serviceday.getMissionAssignmentId()));
    	// The resolved mission id takes priority over the trade group in
    	// getClientMatrixRestriction.
    	missionId = articleDao.getMissionId();
    }
    
	
	/**
	 * Counts only weekdays forward from today, then lets a later fixed earliest date win. Example:
	 * on a Friday with dateInXDays 2, Saturday and Sunday are skipped, Monday leaves 1, and
	 * Tuesday reaches 0. An earliest date of Thursday would replace that Tuesday.
	 */
	public Date getEarlistDeliveryDate(ArticlelistOptions alo){
		
		DateTime earliest = new DateTime().truncateTime();
		
		if(alo.getDateInXDays() != null){
			int pos = alo.getDateInXDays();
			// cycle through the days
			while(pos > 0){
				earliest.add(DateTimeUnits.DAY, 1);
				// skip weekend days
				if (earliest.getDayOfWeek() != Weekday.SATURDAY && earliest.getDayOfWeek() != Weekday.SUNDAY) {
					pos --;
				}
			}
		}
		
		if(alo.getEarliestDate() != null){
			DateTime deliveryDate = new DateTime(alo.getEarliestDate()).truncateTime();
			// An earliest date on or before the computed day is ignored.
			if(deliveryDate.compareTo(earliest) > 0){
				earliest = deliveryDate;
			}
		}

		return earliest.getDate();
		
		
	}
	
	/**
	 * Zero products are turned into NULL so they drop out of the sum. With no rows, or a total of
	 * zero, the query yields NULL, which becomes 0.0. Text that does not parse also gives 0.0.
	 */
	public double getRevenue() {
		
		String query = "SELECT NULLIF(SUM(NULLIF(aa.amount * a.price,0)),0) FROM answer_article aa "
				+ "JOIN article a "
				+ "  ON aa.article_id = a.id "
				+ "WHERE aa.deleted = 0 "
				+ "  AND aa.answer_id = ?";

		String amountString = Database.rawQueryFirstValue(query, "" + answer.getId() );
		
		if( amountString == null ){
			 return 0.0d;
		}
		
		try{
			return Double.parseDouble(amountString);
		}catch( NumberFormatException ex){
			return 0.0d;
		}
	}
	
	
	/**
	 * Same shape as getRevenue, but over amounts only. A total that is not integer text, such as
	 * "2.5", parses to nothing and returns 0.
	 */
	public int getQuantity() {
		
		String query = "SELECT NULLIF(SUM(NULLIF(aa.amount,0)),0) FROM answer_article aa "
				+ "JOIN article a "
				+ "  ON aa.article_id = a.id "
				+ "WHERE aa.deleted = 0 "
				+ "  AND aa.answer_id = ?";

		String amountString = Database.rawQueryFirstValue(query, "" + answer.getId() );
		
		if( amountString == null ){
			 return 0;
		}
		
		try{
			return Integer.parseInt(amountString);
		}catch( NumberFormatException ex){
			return 0;
		}
	}
	
	
	/**
	 * Counts non-deleted answer rows without joining article, so the state of the article itself
	 * does not affect the count.
	 */
	public int getArticleCount() {
		
		String query = "SELECT COUNT(aa.id) FROM answer_article aa "
				+ "WHERE aa.deleted = 0 "
				+ "  AND aa.answer_id = ?";

		String amountString = Database.rawQueryFirstValue(query, "" + answer.getId() );
		
		if( amountString == null ){
			 return 0;
		}
		
		try{
			return Integer.parseInt(amountString);
		}catch( NumberFormatException ex){
			return 0;
		}
	}
	
	
	/**
	 * Excludes answer rows that are deleted, and also rows whose article is deleted.
	 */
	public List<Article> getArticles(){
		
		String query = "SELECT a.* FROM answer_article aa "
				+ "JOIN article a "
				+ "ON aa.article_id = a.id "
				+ "AND a.deleted = 0 "
				+ "WHERE aa.deleted = 0 "
				+ "  AND aa.answer_id = ?";
		
		List<Article> articles = Dao.readObjects(Article.class, query, "" + answer.getId() );
		
		return articles;
	}
	
	public ArticlelistOptions getArticleListOptions(){
		// Re-reads the list instead of using the cached field. A missing list falls back to
		// bestand with no options. Enum.valueOf throws if the stored type matches no constant.
		Articlelist articleList = Dao.read(articleListId, Articlelist.class);
		if(articleList == null)
			return new ArticlelistOptions(null, ArticlelistType.bestand);
		else
			return new ArticlelistOptions(articleList.getOptions(), ArticlelistType.valueOf(articleList.getType()));
	}
	
	
	public ArticlelistType getArticlelistType(){

		Articlelist list = Dao.read(articleListId, Articlelist.class);
		if(list == null){
			return ArticlelistType.bestand;
		}

		return ArticlelistType.valueOf(list.getType());
	}
	
	
	/**
	 * Rows whose ean or num equals the input exactly get background -256 instead of 0 and sort
	 * first, then rows sort by name. The restriction join sits between FROM and WHERE. Bind values
	 * must follow the order of the ? placeholders in the text.
	 */
	public Cursor searchArticle(String searchString ) {
        String like = "%"+searchString+"%";
        
        String whereNumber =  like;
        
        String query = "SELECT a.id AS _id, a.name, a.ean, a.num, a.grouping, "
				+ "CASE WHEN a.ean = ? OR a.num = ? THEN -256 ELSE 0 END background "
        		+ "FROM article a "
				+ getClientMatrixRestriction()
				+ "WHERE a.articlelist_id = ? "
				+ "AND a.deleted = 0 "
                + " AND ? BETWEEN a.active_from AND a.active_to "
				+ "AND ( a.name LIKE ? "
				+ "OR a.ean LIKE ? "
				+ "OR a.num LIKE ? ) "
				+ " ORDER BY CASE WHEN a.ean = ? OR a.num = ? THEN 1 ELSE 0 END DESC, a.name ASC ";
		
		// identical placeholders:
		// - grid row highlighting
		// - order by highlighted

        return Database.rawQuery(query,
				searchString,
				searchString,
				""+articleListId,
				dateFormat.format(planDate),
                whereNumber,
                whereNumber,
                whereNumber,
				searchString,
				searchString
		);
    }
	
	/**
	 * The LEFT JOIN keeps every matching article. The amount recorded for this answer picks a
	 * colour from ArticleSortimentState. Articles with no answer row have a NULL amount and fall
	 * to -1. The first bind value belongs to the join, so it comes before the list id.
	 */
	public Cursor searchSortimentArticle(String searchString ) {
		String like = "%"+searchString+"%";

		String query = "SELECT a.id AS _id, a.name, a.ean, a.num, a.grouping, "
				+ "CASE "
				+ " aa.amount "
				+ "   WHEN  "
				+ 	ArticleSortimentHandler.ArticleSortimentState.recordedInLastVisit.getAmountCode()
				+ " THEN "
				+ 	ArticleSortimentHandler.ArticleSortimentState.recordedInLastVisit.getColor()
				+ "   WHEN  "
				+ 	ArticleSortimentHandler.ArticleSortimentState.notRecorded.getAmountCode()
				+ " THEN "
				+ 	ArticleSortimentHandler.ArticleSortimentState.notRecorded.getColor()
				+ "   WHEN  "
				+ 	ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentVisit.getAmountCode()
				+ " THEN "
				+ 	ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentVisit.getColor()
				+ "   WHEN  "
				+ 	ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentAndLastVisit.getAmountCode()
				+ " THEN "
				+ 	ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentAndLastVisit.getColor()
				+ "   ELSE -1 "
				+ " END background "
				+ "FROM article a "
				+ getClientMatrixRestriction()
				+ "LEFT JOIN answer_article aa "
				+ "  ON aa.answer_id = ? "
				+ " AND aa.article_id = a.id "
				+ " AND aa.deleted = 0 "
				+ "WHERE a.articlelist_id = ? "
				+ "AND a.deleted = 0 "
				+ " AND ? BETWEEN a.active_from AND a.active_to "
				+ "AND ( a.name LIKE ? "
				+ "OR a.ean LIKE ? "
				+ "OR a.num LIKE ? ) "
				+ " ORDER BY CASE WHEN a.ean = ? OR a.num = ? THEN 1 ELSE 0 END DESC, a.name ASC ";

		return Database.rawQuery(query,
				""+answer.getId(),
				""+articleListId,
				dateFormat.format(planDate),
				like,
				like,
				like,
				searchString,
				searchString
		);
	}
    
    
	/**
	 * A NULL mandatory flag counts as 0, so only articles explicitly flagged 1 are returned.
	 */
	public List<Article> getMandatoryArticles(){
        String query = "SELECT a.* FROM article a "
				+ getClientMatrixRestriction()
				+ "WHERE a.articlelist_id = ? "
				+ "AND IFNULL(a.mandatory, 0) = 1 "
				+ "AND a.deleted = 0 "
                + " AND ? BETWEEN a.active_from AND a.active_to "
				+ "ORDER BY a.num DESC, a.name ASC ";
		return Dao.readObjects(Article.class, query, ""+articleListId,dateFormat.format(planDate));
	}
	
	

	/**
	 * Returns a join fragment, or just a space when there is neither a mission nor a trade group.
	 * The leading space keeps it from fusing with the preceding "FROM article a".
	 */
	public String getClientMatrixRestriction() {

		String result = " ";
		if( missionId != null ){
			result += ArticleDao.getSqlMissionArticleRestrictionJoin(missionId);
		} else if( clientTradeGroupId != null ){
			result += ArticleDao.getSqlClientArticleMatrixRestrictionJoin(clientTradeGroupId, articlelist, planDate) +" ";
		}
		return result;
	}
	
	// doubles single quotes so the value stays inside its SQL string literal
	private static String escapeSqlLiteral(String value) {
		return value == null ? null : value.replace("'", "''");
	}
	
    
    /**
     * Builds the SQL with String.format instead of bind values. The EAN therefore passes through
     * escapeSqlLiteral before it is placed inside quotes.
     */
    public Article searchArticleByEan(String searchEanString ) {

		String query = "SELECT a.* FROM article a  "
				+ getClientMatrixRestriction()
				+ "WHERE a.articlelist_id = %s "
				+ "AND a.deleted = 0 "
				+ " AND '%s' BETWEEN a.active_from AND a.active_to "
				+ "AND a.ean = '%s'";

		query = String.format(query, articleListId, dateFormat.format( planDate ), escapeSqlLiteral(searchEanString));
    
		return Dao.readObject(Article.class, query );
    }


	
    
    /**
     * The same escaped input is compared against both ean and num.
     */
    public Article searchArticleByEanAndArticleNumber(String searchEanString ) {

		String query = "SELECT a.* FROM article a  "
				+ getClientMatrixRestriction()
				+ "WHERE a.articlelist_id = %s "
				+ "AND a.deleted = 0 "
                + " AND '%s' BETWEEN a.active_from AND a.active_to "
				+ "AND (a.ean = '%s' OR a.num = '%s')";
		String escaped = escapeSqlLiteral(searchEanString);
		query = String.format(query, articleListId, dateFormat.format( planDate ), escaped, escaped );

		return Dao.readObject(Article.class, query );
    }
    
    
    
    
    /**
     * Each distinct grouping, including NULL, becomes one entry, passed through
     * StringUtils.getNonNullValue with defaultGrouping. The cursor is closed in finally even if
     * reading fails.
     */
    public List<String> getGroupings(String defaultGrouping){
    	String query = String.format("SELECT DISTINCT a.grouping FROM article a  "
				+ getClientMatrixRestriction()
				+ "WHERE a.articlelist_id = %s "
				+ "AND a.deleted = 0 "
                + " AND '%s' BETWEEN a.active_from AND a.active_to ", articleListId, dateFormat.format( planDate ) );
		
    	List<String> result = new ArrayList<String>();
    	
    	Cursor resultCursor = null;
    	try{
    		resultCursor = Database.rawQuery(query);
    		if(resultCursor.moveToFirst()){
    			
        		do{
        			result.add(StringUtils.getNonNullValue(resultCursor.getString(0), defaultGrouping));
        		}while(resultCursor.moveToNext());
        	}
    		
    	}finally{
    		if(resultCursor!=null){
    			resultCursor.close();
    		}
    	}
    	
    	return result;    			
    }
    
   
    public List<Map<String, String>> getArticlesForGrouping(String groupingName, String defaultGrouping){
    	// String.format fills only the %s slots, so the two ? stay for rawQuery. ifnull maps a
    	// NULL grouping to defaultGrouping, so articles without a grouping match when groupingName
    	// equals defaultGrouping.
    	String query = String.format("SELECT a.id, a.name, a.ean, a.num FROM article a  "
				+ getClientMatrixRestriction()
    			+ "WHERE a.articlelist_id = %s "
				+ "AND a.deleted = 0 "
                + " AND '%s' BETWEEN a.active_from AND a.active_to "
				+ "AND ifnull(a.grouping,?) = ?",
								articleListId, dateFormat.format( planDate ) );
		
    	List<Map<String, String>> resultList = new ArrayList<Map<String, String>>();
    	
    	Cursor resultCursor = null;
    	try{
    		resultCursor = Database.rawQuery(query, defaultGrouping, groupingName);
    		if(resultCursor.moveToFirst()){
    			
        		do{
        			Map<String, String> resultMap = new HashMap<String, String>();
        			resultMap.put("id", resultCursor.getString(0));
        			resultMap.put("name", resultCursor.getString(1));
        			// A missing EAN is shown as DEFAULT_EAN rather than null.
        			resultMap.put("ean", StringUtils.getNonNullValue(resultCursor.getString(2), DEFAULT_EAN));
        			resultMap.put("num", resultCursor.getString(3));
        			resultList.add(resultMap);
        		}while(resultCursor.moveToNext());
        	}
    		
    	}finally{
    		if(resultCursor != null){
    			resultCursor.close();
    		}
    	}
    	
    	return resultList;
    }
    
    
    public Article getArticle(long articleId){
    	return Dao.read(articleId, Article.class);
    }
    
    public Date getPlanDate(){
    	return planDate;
    }
}
