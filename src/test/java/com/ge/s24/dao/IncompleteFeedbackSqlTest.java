package com.ge.s24.dao;

import static org.junit.Assert.assertEquals;

import com.mc.framework.db.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The incomplete-feedback checks of the article and placement questionnaires split long id lists into IN blocks
 * of 200; the SQL they give must stay valid past that size.
 */
@RunWith(RobolectricTestRunner.class)
public class IncompleteFeedbackSqlTest
{
	private static List<Long> ids(int count)
	{
		List<Long> ids = new ArrayList<Long>();
		for(long id = 1; id <= count; id++)
			ids.add(id);
		return ids;
	}

	@Test
	public void moreThanTwoHundredIncompleteFeedbacksGiveValidSql()
	{
		PlacementDao placements = new PlacementDao(0, 0, new Date())
		{
			@Override
			public List<Long> getIncompletePlacementFeedbacks()
			{
				return ids(450);
			}
		};
		ArticleDao articles = new ArticleDao(0, 0, new Date(), null, null)
		{
			@Override
			public List<Long> getIncompleteArticleFeedbacks()
			{
				return ids(201);
			}
		};

		assertEquals("1", Database.rawQueryFirstValue(
				"SELECT count(*) FROM (SELECT 0 AS placement_id" + placements.checkIncompletePlacementFeedback() + ")"));
		assertEquals("1", Database.rawQueryFirstValue(
				"SELECT count(*) FROM (SELECT 0 AS article_id" + articles.checkIncompleteArticleFeedback() + ")"));
	}
}
