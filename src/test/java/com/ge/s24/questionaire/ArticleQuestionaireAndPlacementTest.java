package com.ge.s24.questionaire;

import static com.ge.s24.questionaire.ArticleListTest.click;
import static com.ge.s24.questionaire.ArticleListTest.idle;
import static com.ge.s24.questionaire.ArticleListTest.next;
import static com.ge.s24.questionaire.ArticleListTest.open;
import static com.ge.s24.questionaire.ArticleListTest.step;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.ge.s24.PlacementActivity;
import com.ge.s24.PortalTestBase;
import com.ge.s24.R;
import com.ge.s24.dao.ArticleDao;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.article.ArticleGroupAdapter;
import com.ge.s24.questionaire.article.ArticleIdependendQuestionaireActivity;
import com.ge.s24.questionaire.article.ArticleQuestionaireHandler;
import com.ge.s24.questionaire.article.ArticleSearchCursorAdapter;
import com.ge.s24.questionaire.article.ArticleTableActivity;
import com.ge.s24.questionaire.article.pathHandler.ArticleCachedPathHandler;
import com.ge.s24.questionaire.article.pathHandler.ArticleEnsureCorrectPathHandler;
import com.ge.s24.questionaire.placement.PlacementGroupAdapter;
import com.ge.s24.questionaire.placement.PlacementQuestionaireHandler;
import com.ge.s24.questionaire.placement.PlacementTableActivity;
import com.ge.s24.questionaire.placement.pathHandler.PlacementCachedPathHandler;
import com.ge.s24.questionaire.serviceday.ServicedayHandler;
import com.ge.s24.util.PathHandler;
import com.ge.s24.util.fixedTable.TableFixHeaders;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Objects;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Article questionnaires and placements on the demo drugstore's visits, their table views and the rules they
 * rest on: the completeness the path handlers give a row, the mapping choices a new placement needs. The tables measure
 * their text, so the fonts are real ones.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ArticleQuestionaireAndPlacementTest extends PortalTestBase
{
	@Test
	public void articleQuestionnairePerArticleAndInTheTable() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11103);
		ArticleQuestionaireHandler handler = (ArticleQuestionaireHandler) step(activity);
		next(activity);
		assertEquals(activity.getString(R.string.please_feedback_all_mandatory_article), ShadowToast.getTextOfLatestToast());

		// the table view opens at once: the mission's two articles, none answered
		Intent intent = shadowOf(activity).getNextStartedActivityForResult().intent;
		ArticleTableActivity table = Robolectric.buildActivity(ArticleTableActivity.class, intent).setup().get();
		idle();
		View zahnpasta = cell(table, R.id.tag_article_id, 11531L, null);
		assertTrue(cell(table, R.id.tag_article_id, 11532L, null) != null && cell(table, R.id.tag_article_id, 11533L, null) == null);
		assertEquals(R.drawable.border_right_bottom_silver, shadowOf(zahnpasta.getBackground()).getCreatedFromResId());

		// the article's questionnaire: present, stock 5
		click(zahnpasta);
		answer(started(table, ArticleQuestionaireActivity.class), 0, "5");
		table.onActivityResult(2, Activity.RESULT_OK, null);
		idle();
		assertEquals(R.drawable.border_right_bottom_green, shadowOf(cell(table, R.id.tag_article_id, 11531L, null).getBackground()).getCreatedFromResId());

		// one cell: the stock alone
		click(cell(table, R.id.tag_article_id, 11531L, 11332L));
		AbstractQuestionaireActivity stock = started(table, ArticleIdependendQuestionaireActivity.class);
		((EditText) step(stock).getView().findViewById(R.id.editText)).setText("7");
		next(stock);
		assertTrue(stock.isFinishing());
		assertEquals("7", Database.rawQueryFirstValue("SELECT num_value FROM al_answer WHERE article_id = 11531 AND question_id = 11332 AND deleted = 0"));
		table.finish();
		assertTrue(table.isFinishing());

		// the mandatory article is answered: the step is done
		handler.onActivityResult(785, Activity.RESULT_OK, null);
		next(activity);
		assertTrue(step(activity) instanceof ServicedayHandler);
		assertEquals(activity.getString(R.string.x_article, "1"), ArticleListTest.answer(11103, 11321).getCharValue());
	}

	@Test
	public void anotherAnswersRowsLeaveTheVisitsFeedbackComplete() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11103);
		next(activity);
		ArticleTableActivity table = started(activity, ArticleTableActivity.class);
		click(cell(table, R.id.tag_article_id, 11531L, null));
		answer(started(table, ArticleQuestionaireActivity.class), 0, "5");
		table.onActivityResult(2, Activity.RESULT_OK, null);
		idle();

		// an earlier visit's answer of the article with an empty stock, after its other rows
		AlAnswer earlier = row(1d, null)[1];
		earlier.setSortOrder(2);
		Dao.save(earlier);
		table.finish();
		assertTrue(activity.getString(R.string.unfinished_article_feedbacks), table.isFinishing());

		// the same for a placement: done with facings 3, an earlier answer's facings empty
		activity = open(11104);
		shadowOf(activity.menuView).clickFirstItemContainingText(activity.getString(R.string.table_view));
		PlacementTableActivity placements = started(activity, PlacementTableActivity.class);
		click(cell(placements, R.id.tag_placement_id, 11721L, null));
		answer(started(placements, PlacementQuestionaireActivity.class), 0, "3");
		placements.onActivityResult(2, Activity.RESULT_OK, null);
		idle();
		FpAnswer facings = new FpAnswer();
		facings.setAnswerId(4711L);
		facings.setPlacementId(11721L);
		facings.setQuestionId(11352L);
		facings.setSortOrder(2);
		Dao.save(facings);
		placements.finish();
		assertTrue(activity.getString(R.string.unfinished_placement_feedbacks), placements.isFinishing());
	}

	@Test
	public void categoryRowAfterASearchNamesItsListing() throws Exception
	{
		loginSynchro();
		// a client with a trade group and no mission: a category row names the listing of the client's article matrix,
		// also when a search hit (its query has other columns) was read before
		Context context = RuntimeEnvironment.getApplication();
		ArticleDao dao = new ArticleDao(4711, 11401, new Date(), 11091L, null);
		ArticleSearchCursorAdapter search = new ArticleSearchCursorAdapter(context, dao);
		search.search("Handcreme");
		assertEquals("Handcreme 50 ml", search.getItem(0).name);
		ArticleGroupAdapter category = new ArticleGroupAdapter(context, dao);
		List<String> rows = new ArrayList<>();
		for (int i = 0; i < category.getChildrenCount(0); i++)
			rows.add(((TextView) category.getChildView(0, i, false, null, new FrameLayout(context)).findViewById(R.id.articleName)).getText().toString());
		assertTrue(rows.toString(), rows.contains("Handcreme 50 ml (Kernsortiment)"));
	}

	@Test
	public void placementsAreAnsweredAndAdded() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11104);
		PlacementQuestionaireHandler handler = (PlacementQuestionaireHandler) step(activity);
		next(activity);
		assertEquals(activity.getString(R.string.please_feedback_all_mandatory_placement), ShadowToast.getTextOfLatestToast());

		// the branded placement from its group: done, facings 3
		ExpandableListView groups = handler.getView().findViewById(R.id.placement_category);
		groups.expandGroup(0);
		groups.expandGroup(1);
		int branded = "Demo Marke".equals(((PlacementGroupAdapter) groups.getExpandableListAdapter()).getGroup(0).name) ? 1 : 3;
		groups.performItemClick(null, branded, 0);
		answer(started(activity, PlacementQuestionaireActivity.class), 0, "3");
		handler.onActivityResult(3424, Activity.RESULT_OK, null);

		// the table view: the other one not done; answered "no" it is
		shadowOf(activity.menuView).clickFirstItemContainingText(activity.getString(R.string.table_view));
		PlacementTableActivity table = started(activity, PlacementTableActivity.class);
		assertEquals(R.drawable.border_right_bottom_green, shadowOf(cell(table, R.id.tag_placement_id, 11721L, null).getBackground()).getCreatedFromResId());
		click(cell(table, R.id.tag_placement_id, 11722L, null));
		answer(started(table, PlacementQuestionaireActivity.class), 1, null);
		table.onActivityResult(2, Activity.RESULT_OK, null);
		idle();
		assertEquals(R.drawable.border_right_bottom_green, shadowOf(cell(table, R.id.tag_placement_id, 11722L, null).getBackground()).getCreatedFromResId());
		table.finish();
		handler.onActivityResult(786, Activity.RESULT_OK, null);

		// a new placement: every choice taken; it is listed and has to be answered too
		shadowOf(activity.menuView).clickFirstItemContainingText(activity.getString(R.string.add_placement));
		PlacementActivity add = started(activity, PlacementActivity.class);
		for (int choice = 0; choice < 7; choice++)
			choose(add, true);
		assertEquals(activity.getString(R.string.placement_created), ShadowToast.getTextOfLatestToast());
		assertTrue(add.isFinishing());
		handler.onActivityResult(4425, Activity.RESULT_OK, null);
		next(activity);
		assertEquals(activity.getString(R.string.please_feedback_all_mandatory_placement), ShadowToast.getTextOfLatestToast());
		long placement = Long.parseLong(Database.rawQueryFirstValue("SELECT p.id FROM placement p JOIN footprint f ON p.footprint_id = f.id "
				+ "WHERE f.place_id = 11041 AND f.type_mapping_id = 9125 AND p.id NOT IN (11721, 11722)"));
		groups.performItemClick(null, 3, 0);
		answer(started(activity, PlacementQuestionaireActivity.class), 1, null);
		handler.onActivityResult(3424, Activity.RESULT_OK, null);
		next(activity);
		assertTrue(step(activity) instanceof ServicedayHandler);

		// the new footprint and placement reach the portal
		loginSynchro();
		assertTrue(portal.getStore().rows("placement").toString().contains("\"id\":" + placement));
	}

	@Test
	public void pathHandlersTellDoneAndIncompleteRows() throws Exception
	{
		loginSynchro();
		// a table row: yes/no, then the mandatory stock after yes; a cell without a stored answer has id 0
		List<Question> questions = ArticleDao.getAlQuestionsWithoutParentId(11085L);
		assertTrue(done(new ArticleCachedPathHandler(row(1d, 5d), questions)));
		assertTrue(done(new ArticleCachedPathHandler(row(0d, null), questions)));
		assertTrue(incomplete(new ArticleCachedPathHandler(row(1d, null), questions)));
		ArticleCachedPathHandler untouched = new ArticleCachedPathHandler(row(null, null), questions);
		assertTrue(!untouched.isDone() && !untouched.isIncomplete());
		FpAnswer yes = new FpAnswer(), none = new FpAnswer();
		yes.setId(1);
		yes.setNumValue(1d);
		assertTrue(incomplete(new PlacementCachedPathHandler(new FpAnswer[] { yes, none }, ArticleDao.getAlQuestionsWithoutParentId(11086L))));

		// the answer changes to "no": the stock answer is off the path and goes
		for (AlAnswer answer : row(0d, 5d))
			Dao.save(answer);
		new ArticleEnsureCorrectPathHandler(11531, 4711, questions);
		assertEquals("11331", Database.rawQueryFirstValue("SELECT group_concat(question_id) FROM al_answer WHERE answer_id = 4711 AND deleted = 0"));
	}

	@Test
	public void eachMissingMappingChoiceIsNamed() throws Exception
	{
		loginSynchro();
		// the choices in the order asked: type, location, implementation, quantity, brand (optional), marketing, sort
		String[][] cases = { { "0000000", "error_no_type" }, { "1000000", "error_no_location" }, { "1100000", "error_no_implementation" },
				{ "1110000", "error_no_quantity" }, { "1111010", "error_no_sort" }, { "1111001", "error_no_marketing" } };
		for (String[] choices : cases)
		{
			Intent intent = new Intent().putExtra("placeId", 11041L).putExtra("clientId", 8021L);
			PlacementActivity activity = Robolectric.buildActivity(PlacementActivity.class, intent).setup().get();
			for (char choice : choices[0].toCharArray())
				choose(activity, choice == '1');
			assertEquals(activity.getString(activity.getResources().getIdentifier(choices[1], "string", activity.getPackageName())),
					ShadowToast.getTextOfLatestToast());
			assertTrue(!activity.isFinishing());
		}
		assertEquals("0", Database.rawQueryFirstValue("SELECT count(*) FROM footprint WHERE mod_stamp > 0"));

		// the screen recreated after the quantity: the earlier choices stay, the optional brand can still be skipped
		Intent intent = new Intent().putExtra("placeId", 11041L).putExtra("clientId", 8021L);
		ActivityController<PlacementActivity> controller = Robolectric.buildActivity(PlacementActivity.class, intent).setup();
		for (int choice = 0; choice < 7; choice++)
			choose(choice == 4 ? controller.recreate().get() : controller.get(), choice != 4);
		assertEquals(controller.get().getString(R.string.placement_created), ShadowToast.getTextOfLatestToast());
	}

	/**
	 * The activity the last one started for a result, created.
	 */
	static <T extends Activity> T started(Activity from, Class<T> type)
	{
		idle();
		Intent intent = shadowOf(from).getNextStartedActivityForResult().intent;
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		idle();
		return activity;
	}

	/**
	 * Answers the yes/no question of an article or placement questionnaire (0 yes, 1 no) and the number after yes.
	 */
	static void answer(AbstractQuestionaireActivity questionaire, int yesNo, String number)
	{
		ListView list = (ListView) ((ViewGroup) step(questionaire).getView()).getChildAt(3);
		list.performItemClick(null, yesNo, 0);
		idle();
		if (number != null)
		{
			((EditText) step(questionaire).getView().findViewById(R.id.editText)).setText(number);
			next(questionaire);
		}
		assertTrue(questionaire.isFinishing());
	}

	/**
	 * Takes the first mapping of the current step or goes on without one ("next").
	 */
	static void choose(PlacementActivity activity, boolean take)
	{
		idle();
		if (take)
		{
			ListView list = activity.findViewById(R.id.listView);
			list.performItemClick(null, 0, list.getAdapter().getItemId(0));
		}
		else
		{
			Menu menu = shadowOf(activity).getOptionsMenu();
			for (int i = 0; i < menu.size(); i++)
				if (activity.getString(R.string.next).equals(menu.getItem(i).getTitle().toString()))
					activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		}
		idle();
	}

	static boolean done(PathHandler handler)
	{
		return handler.isDone() && !handler.isIncomplete();
	}

	static boolean incomplete(PathHandler handler)
	{
		return handler.isIncomplete() && !handler.isDone();
	}

	/**
	 * The cells of article 11531 (answer 4711) for the yes/no question and the stock; null: no stored answer.
	 */
	static AlAnswer[] row(Double... values)
	{
		AlAnswer[] row = new AlAnswer[values.length];
		for (int i = 0; i < values.length; i++)
		{
			row[i] = new AlAnswer();
			row[i].setId(values[i] == null ? 0 : 4800 + i);
			row[i].setAnswerId(4711L);
			row[i].setArticleId(11531L);
			row[i].setQuestionId(i == 0 ? 11331L : 11332L);
			row[i].setSortOrder(i);
			row[i].setNumValue(values[i]);
			row[i].setCharValue(values[i] == null ? null : values[i].toString());
		}
		return row;
	}

	/**
	 * The table cell that carries the id tag and question (null: the row header).
	 */
	static View cell(Activity activity, int idTag, Long id, Long questionId)
	{
		TableFixHeaders table = activity.findViewById(R.id.table);
		for (int i = 0; i < table.getChildCount(); i++)
			if (id.equals(table.getChildAt(i).getTag(idTag)) && Objects.equals(questionId, table.getChildAt(i).getTag(R.id.tag_question_id)))
				return table.getChildAt(i);
		return null;
	}
}
