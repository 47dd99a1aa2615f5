package com.ge.s24.questionaire.article;

import android.content.Context;

import com.ge.s24.dao.ArticleDao;
import com.ge.s24.dao.MissionDao;
import com.ge.s24.domain.Serviceday;

/**
 * An {@link ArticleGroupAdapter} that only shows mandatory articles.
 */
public class MandatoryArticleGroupAdapter extends ArticleGroupAdapter
{

	/**
	 * Creates a new {@link MandatoryArticleGroupAdapter}.
	 *
	 * @param context The {@link Context}.
	 * @param serviceday The {@link Serviceday}.
	 * @param articlelistId The article list id.
	 * @param searchableAnswerId The answer id the article answers belong to.
	 * @param clientTradeGroupId The client trade group id.
	 */
	public MandatoryArticleGroupAdapter(Context context,
		Serviceday serviceday, long articlelistId, long searchableAnswerId, Long clientTradeGroupId)
	{
		// The dao is created with the answer id as its search scope, and the parent gets it before
		// the mandatory filter is set.
		super(context,
			new ArticleDao(searchableAnswerId, articlelistId, serviceday.getPlanDate(),
				clientTradeGroupId,
				MissionDao.getMissionIdByMissionAssignment(serviceday.getMissionAssignmentId())));
		// The filter is switched on after the parent constructor has run, so the parent's
		// articleDao field exists at this point.
		articleDao.setOnlyMandatory(true);
	}
}
