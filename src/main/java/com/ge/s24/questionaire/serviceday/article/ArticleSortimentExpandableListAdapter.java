/*
 * Shows the articles recorded for one answer in an expandable list, grouped by article grouping
 * and limited to articles active on the plan date. The group names are queried once in the
 * constructor and stay fixed for the adapter's lifetime. Each group's rows are queried on first
 * access and cached until notifyDataSetChanged clears the cache. Row colour and the delete icon
 * depend on the article's amount code, its details and the reconciled flag. A click on the delete
 * icon passes the row id to the ArticleSortimentHandler.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;
import com.ge.s24.questionaire.serviceday.ArticleSortimentHandler;
import com.mc.framework.db.Dao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class ArticleSortimentExpandableListAdapter extends BaseExpandableListAdapter{

	/**
	 * Formatted as yyyy-MM-dd in both queries, so only articles whose active_from..active_to range
	 * contains this date are listed.
	 */
	private final Date mPlanDate;
	private final List<String> mGroupings;
	/**
	 * Label used for articles without a grouping, both as a group name and to match those articles
	 * in loadArticlesForGroup, so both queries must use the same text.
	 */
	private final String mNoArticleGroup;
	/**
	 * Cache keyed by group name. getChildrenForGroup fills it lazily and notifyDataSetChanged
	 * empties it.
	 */
	private final Map<String, List<ArticleListData>> mArticlesForGrouping;
	private final Answer mAnswer;
	private final LayoutInflater mInflater;

	private ArticleSortimentHandler articleSortimentHandler;

    /**
     * Changes the row colouring and the delete-icon rules in getChildView.
     */
    private boolean articlesReconciled = false;

	public ArticleSortimentExpandableListAdapter(Context context, Date planDate, Answer a,
			ArticleSortimentHandler articleSortimentHandler) {
		mPlanDate = planDate;
		mAnswer = a;
		mNoArticleGroup = context.getString(R.string.no_article_group);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.articleSortimentHandler = articleSortimentHandler;

		// Groups are loaded only here. A later notifyDataSetChanged reloads the rows of each group
		// but not the group list.
		mGroupings = loadGroupings();

		mArticlesForGrouping = new HashMap<String, List<ArticleListData>>();

	}

    /**
     * Also drops the cached rows through the overridden notifyDataSetChanged, so every row is
     * re-read with the new flag.
     */
    public void setArticlesReconciled(boolean articlesReconciled) {
        this.articlesReconciled = articlesReconciled;
        this.notifyDataSetChanged();
    }

    private List<String> loadGroupings() {
	    // A missing grouping is replaced by the label, and rows are grouped so each grouping
	    // appears once. Parameters are the plan date and the answer's question id, in that order.
	    String sql = "SELECT COALESCE(grouping,'"+ mNoArticleGroup + "') grouping FROM question q "
					+ "JOIN article a   ON q.reference_id = a.articlelist_id "
					+ " AND ? BETWEEN a.active_from AND a.active_to "
					+"WHERE q.id = ? AND a.deleted = 0 "
					+ "GROUP BY a.grouping ";
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
	    // Only the grouping column is read back from each mapped Article.
	    List<Article> groupings = Dao.readObjects(Article.class, sql, new String[]{dateFormat.format(mPlanDate), ""+mAnswer.getQuestionId()});
	    
	    List<String> res = new ArrayList<String>();
	    
	    for (Article c : groupings) {
			res.add(c.getGrouping());
        }
	    
		return res;
	}

	@Override
	public void notifyDataSetChanged() {
		// Clearing first makes the next getChildrenCount or getChild query the database again, so
		// the redraw triggered by super picks up changed rows.
		mArticlesForGrouping.clear();
		super.notifyDataSetChanged();
	}

	@Override
	public int getGroupCount() {
		return mGroupings.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return getChildrenForGroup(groupPosition).size();
	}

	@Override
	public Object getGroup(int groupPosition) {
		return getGroupTyped(groupPosition);
	}

	public String getGroupTyped(int groupPosition) {
		return mGroupings.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		return getChildTyped(groupPosition, childPosition);
	}

	public ArticleListData getChildTyped(int groupPosition, int childPosition) {
		return getChildrenForGroup(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the answer_article row id (aa.id), the same value the delete click hands to
		// the handler.
		return getChildrenForGroup(groupPosition).get(childPosition).id;
	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		
		if (convertView == null) {

			convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
		}
		
		TextView text = (TextView) convertView.findViewById(android.R.id.text1);
		
		text.setText((String) getGroup(groupPosition));
		
		return convertView;
	}


	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {

		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.article_item_deleteable, parent, false);
		}

        final ArticleListData article = (ArticleListData) getChild(groupPosition, childPosition);

        // Unless reconciled, a row with the current-visit amount code takes the colour of
        // recordedInCurrentAndLastVisit. Every other row takes the colour of the state that
        // getByAmount finds for its amount.
        int color = !articlesReconciled && article.amount  == ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentVisit.getAmountCode()
                ? ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentAndLastVisit.getColor()
                : ArticleSortimentHandler.ArticleSortimentState.getByAmount(article.amount).getColor();

        // Parses the row's details text. A gone reason, if present, is appended to the name, e.g.
        // name "A" with reason "R" shows "A [R]".
        AnswerArticleDetails answerArticleDetails = new AnswerArticleDetails(article.details, null);
        String sortimentGoneReason = answerArticleDetails.getSortimentGoneReason();

        if(sortimentGoneReason != null) {
            ((TextView) convertView.findViewById(R.id.articleName)).setText(article.name + " [" + sortimentGoneReason +"]");
        }
        else {
            ((TextView) convertView.findViewById(R.id.articleName)).setText(article.name);
        }
		// A last-visit row with no gone reason gets this fixed colour, which overrides the state
		// colour chosen above.
		if(article.amount == ArticleSortimentHandler.ArticleSortimentState.recordedInLastVisit.getAmountCode() && sortimentGoneReason == null) {
            color = Color.parseColor("#a12d2d");
        }

		((TextView) convertView.findViewById(R.id.articleEan)).setText(article.ean);
		((TextView) convertView.findViewById(R.id.articleNumber)).setText(article.num);

        ImageView delete = (ImageView) convertView.findViewById(R.id.imageView);
        // A new listener is set on every bind because views are recycled. The captured article is
        // the row currently shown.
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                articleSortimentHandler.onDeleteArticle(article.id);
            }
        });

		// When reconciled, delete is shown if the checkup scan is explicitly false, or if the
		// amount is the current-visit code and no scan value exists. When not reconciled, only the
		// current-visit code shows it.
		if(this.articlesReconciled && ((answerArticleDetails.getSortimentCheckupScan() != null && answerArticleDetails.getSortimentCheckupScan() == false)
                || (article.amount == ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentVisit.getAmountCode() && answerArticleDetails.getSortimentCheckupScan() == null))) {
            delete.setVisibility(View.VISIBLE);
        }
        else if(!this.articlesReconciled && article.amount == ArticleSortimentHandler.ArticleSortimentState.recordedInCurrentVisit.getAmountCode()) {
            delete.setVisibility(View.VISIBLE);
        }
        else {
            // Must be set explicitly, since a recycled view may still carry VISIBLE from an
            // earlier row.
            delete.setVisibility(View.GONE);
        }

		convertView.setBackgroundColor(color);

		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

    /**
     * Holds one result row of loadArticlesForGroup. Its fields correspond to the selected columns,
     * and amount is compared against ArticleSortimentState amount codes.
     */
    public static class ArticleListData {
        public String name;
        public String details;
        public long id;
        public String ean;
        public String num;
        public int amount;
    }

	/**
	 * Reads the non-deleted answer_article rows of this answer, joined to non-deleted articles
	 * active on the plan date in the given group. The CASE orders amount -1 first, then 2, 1, 0,
	 * and any other value last, with ties sorted by article name.
	 */
	public List<ArticleListData> loadArticlesForGroup(String group) {
	    SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);
	    return Dao.readContainerObjects( ArticleListData.class,
                "SELECT aa.id, a.name, a.ean, a.num, aa.amount, aa.details, "
						+ "CASE aa.amount "
						+ "   WHEN -1 THEN 1 "
						+ "   WHEN 0 THEN 4 "
						+ "   WHEN 1 THEN 3 "
						+ "   WHEN 2 THEN 2 "
						+ "   ELSE 10 END sort "
	    				+ "FROM answer_article aa "
	    				+ "JOIN article a   ON aa.article_id = a.id "
	    				+ " AND a.deleted = 0 "
	    				+ " AND ? BETWEEN a.active_from AND a.active_to "
	    				+ " AND ifnull(a.grouping,'"+mNoArticleGroup+"') = ? "
	    				+ "WHERE aa.answer_id = ? AND aa.deleted = 0 "
	    				+ "ORDER BY sort, a.name ", new String[]{dateFormat.format(mPlanDate), group, ""+mAnswer.getId()});
	}

	/**
	 * Called by getChildrenCount, getChild, getChildTyped and getChildId. Only the first call for
	 * a group after a cache clear runs the query.
	 */
	private List<ArticleListData> getChildrenForGroup(int groupPosition) {
		String grouping = getGroupTyped(groupPosition);
		List<ArticleListData> res = mArticlesForGrouping.get(grouping);

		if (res == null) {
			res = loadArticlesForGroup(grouping);

			// An empty result is cached too, so groups without rows are not queried again until
			// the next clear.
			mArticlesForGrouping.put(grouping, res);
		}

		return res;
	}
	
}
