package com.ge.s24.questionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.Filterable;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;

import com.ge.s24.PortalTestBase;
import com.ge.s24.R;
import com.ge.s24.Visit;
import com.ge.s24.domain.Answer;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.questionaire.serviceday.ArticleHandler;
import com.ge.s24.questionaire.serviceday.ArticleSortimentHandler;
import com.ge.s24.questionaire.serviceday.ServicedayHandler;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.widgets.DatePickerView;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Article-list questions (disposition, returns) and the assortment, on the demo drugstore's visits of the day
 * after tomorrow; then the EAN lookup and amount rules these steps rest on.
 */
public class ArticleListTest extends PortalTestBase
{
	static final String HANDCREME = "4001234500011", DUSCHGEL = "4001234500028";

	@Test
	public void dispositionAndReturnsAreRecordedWithTheirOptions() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11101);
		ArticleHandler dispo = (ArticleHandler) step(activity);

		// search by name: the list offers what the market's matrix allows for disposition
		click(dispo.getView().findViewById(R.id.addArticle));
		Fragment search = activity.getSupportFragmentManager().findFragmentByTag("ArticleSearch");
		AutoCompleteTextView name = search.getView().findViewById(R.id.searchFieldName);
		name.setText("Dusch");
		for (int wait = 0; wait < 50 && name.getAdapter().getCount() == 0; wait++)
		{
			Thread.sleep(100);
			idle();
		}
		assertEquals(1, name.getAdapter().getCount());
		// what choosing the suggestion does
		name.setText(((Filterable) name.getAdapter()).getFilter().convertResultToString(name.getAdapter().getItem(0)));
		name.getOnItemClickListener().onItemClick(null, null, 0, 0);
		idle();
		DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE");
		((EditText) input.getDialog().findViewById(R.id.articleQuantity)).setText("4");
		click(input.getDialog().findViewById(R.id.addArticle));
		// by EAN: one packaging unit of 6
		activity.onBarcodeReceived(HANDCREME);
		idle();
		assertEquals("10", ((TextView) dispo.getView().findViewById(R.id.quantity)).getText().toString());
		assertTrue(((TextView) dispo.getView().findViewById(R.id.revenue)).getText().toString().startsWith("22"));

		// no delivery date yet: the disposition options open; a weekend or a too early date is refused
		next(activity);
		assertEquals(activity.getString(R.string.enter_delivery_date), ShadowToast.getTextOfLatestToast());
		AlertDialog options = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(
				ArticleHandler.DISPO_OPTION_TAG)).getDialog();
		DatePickerView date = options.findViewById(R.id.deliveryDate);
		date.setDate(day(0, Calendar.SATURDAY));
		click(options.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(activity.getString(R.string.msgDeliveryDateIsOnWeekend), ShadowToast.getTextOfLatestToast());
		date.setDate(day(0, 0));
		click(options.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals(activity.getString(R.string.delivery_date_at_least_x, new SimpleDateFormat(activity.getString(R.string.date_format),
				Locale.GERMANY).format(workdaysAhead(2))), ShadowToast.getTextOfLatestToast());
		date.setDate(day(7, 0));
		click(options.getButton(AlertDialog.BUTTON_POSITIVE));
		assertTrue(!options.isShowing());
		next(activity);
		Answer answer = answer(11101, 11301);
		assertEquals(activity.getString(R.string.x_article_feedbacks, "2"), answer.getCharValue());
		assertEquals(day(7, 0), answer.getTimestampValue());

		// returns: a reason per return and a tracking number are required; too long a number is refused
		activity.onBarcodeReceived(HANDCREME);
		idle();
		click(((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE")).getDialog().findViewById(R.id.cancel));
		next(activity);
		assertEquals(activity.getString(R.string.choose_retoure_reason), ShadowToast.getTextOfLatestToast());
		DialogFragment retoure = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(ArticleHandler.RETOURE_OPTION_TAG);
		((Spinner) retoure.getDialog().findViewById(R.id.retoureReason)).setSelection(1);
		click(retoure.getDialog().findViewById(R.id.trackingNumber));
		AlertDialog tracking = (AlertDialog) ((DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("trackingNumber")).getDialog();
		EditText number = tracking.findViewById(R.id.feedbackArticleTrackingNumber);
		number.setText("1234567890123456789012345678901");
		click(tracking.findViewById(R.id.add));
		assertEquals(activity.getString(R.string.number_exceeds_max_length, 30), ShadowToast.getTextOfLatestToast());
		number.setText("00340434161234567890");
		click(tracking.findViewById(R.id.add));
		click(tracking.getButton(AlertDialog.BUTTON_POSITIVE));
		click(((AlertDialog) retoure.getDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
		next(activity);
		answer = answer(11101, 11302);
		assertEquals(activity.getString(R.string.x_article_feedbacks, "1"), answer.getCharValue());
		assertTrue(answer.getDetails(), answer.getDetails().contains("00340434161234567890") && answer.getDetails().contains("Beschädigt"));

		// stock: none left is a count too
		activity.onBarcodeReceived(DUSCHGEL);
		idle();
		input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE");
		((EditText) input.getDialog().findViewById(R.id.articleQuantity)).setText("0");
		click(input.getDialog().findViewById(R.id.addArticle));
		next(activity);
		assertEquals(activity.getString(R.string.x_article_feedbacks, "1"), answer(11101, 11303).getCharValue());
		assertTrue(step(activity) instanceof ServicedayHandler);
	}

	@Test
	public void assortmentIsReconciledWithTheLastVisit() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11102);
		ArticleSortimentHandler sortiment = (ArticleSortimentHandler) step(activity);
		activity.onBarcodeReceived("4001234500103");
		activity.onBarcodeReceived("4001234500134");

		// finishing reconciles: kept from the last visit, lost since, added now, listed in the matrix but not found
		next(activity);
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("[S-100=1, S-200=-1, S-300=0, S-400=2]", Dao.readContainerObjects(Row.class, "SELECT a.num, aa.amount "
				+ "FROM answer_article aa JOIN article a ON aa.article_id = a.id JOIN answer an ON aa.answer_id = an.id "
				+ "WHERE an.serviceday_id = 11102 AND aa.deleted = 0 ORDER BY a.num").toString());

		// a lost article needs its reason
		next(activity);
		assertEquals(activity.getString(R.string.msgAssortmentMissingGoneReason),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
		ExpandableListView list = sortiment.getView().findViewById(R.id.articleListExpandable);
		list.performItemClick(null, 1, 0);
		idle();
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		idle();
		next(activity);
		assertTrue(step(activity) instanceof ServicedayHandler);
		String summary = answer(11102, 11311).getCharValue();
		for (String line : new String[] { activity.getString(R.string.article_sortiment_summary_previous, "2"),
				activity.getString(R.string.article_sortiment_summary_lost, "1"),
				activity.getString(R.string.article_sortiment_summary_added, "1"),
				activity.getString(R.string.article_sortiment_summary_current, "2") })
			assertTrue(summary, summary.contains(line));
	}

	@Test
	public void eanLookupAndAmountLimits() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11101);
		// unknown, and in the list but not orderable in this market (matrix): not found
		for (String ean : new String[] { "4009999999999", "4001234500035" })
		{
			activity.onBarcodeReceived(ean);
			idle();
			assertEquals(activity.getString(R.string.ean_not_found), ShadowToast.getTextOfLatestToast());
		}
		// leading zeros are dropped, the camera's prefix is taken off
		activity.onBarcodeReceived(ArticleHandler.BarcodeCamScannerIdentifier + "0" + DUSCHGEL);
		idle();
		assertEquals("1", Database.rawQueryFirstValue("SELECT count(*) FROM answer_article aa JOIN answer a ON aa.answer_id = a.id "
				+ "WHERE a.serviceday_id = 11101 AND aa.article_id = 11502"));

		// Handcreme: packaging unit 6, at most 24 without confirmation
		activity.onBarcodeReceived(HANDCREME);
		idle();
		DialogFragment input = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE");
		EditText quantity = input.getDialog().findViewById(R.id.articleQuantity);
		assertEquals("6", quantity.getText().toString());
		String[][] cases = { { "30", "count_exceeds_x_message" }, { "7", "count_VPE_message" }, { "25", "count_exceeds_x_and_VPE_message" } };
		for (String[] amount : cases)
		{
			quantity.setText(amount[0]);
			click(input.getDialog().findViewById(R.id.addArticle));
			AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
			assertEquals(activity.getString(activity.getResources().getIdentifier(amount[1], "string", activity.getPackageName())),
					shadowOf(confirm).getMessage().toString());
			click(confirm.getButton(AlertDialog.BUTTON_NEGATIVE));
		}
		quantity.setText("0");
		click(input.getDialog().findViewById(R.id.addArticle));
		assertEquals(activity.getString(R.string.count_has_to_be_bigger_than_0), ShadowToast.getTextOfLatestToast());
		// confirmed: stored
		quantity.setText("30");
		click(input.getDialog().findViewById(R.id.addArticle));
		click(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("30", Database.rawQueryFirstValue("SELECT aa.amount FROM answer_article aa JOIN answer a ON aa.answer_id = a.id "
				+ "WHERE a.serviceday_id = 11101 AND aa.article_id = 11501 AND aa.deleted = 0"));
	}

	public static class Row
	{
		public String num;
		public int amount;

		@Override
		public String toString()
		{
			return num + "=" + amount;
		}
	}

	static FeedbackQuestionaireActivity open(long servicedayId)
	{
		Intent intent = new Intent().putExtra("visit", Visit.readVisit(servicedayId));
		FeedbackQuestionaireActivity activity = Robolectric.buildActivity(FeedbackQuestionaireActivity.class, intent).setup().get();
		idle();
		return activity;
	}

	static Fragment step(AbstractQuestionaireActivity activity)
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	static void next(AbstractQuestionaireActivity activity)
	{
		((QuestionaireStep) step(activity)).goNext();
		idle();
	}

	static void click(View view)
	{
		view.performClick();
		idle();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Answer answer(long servicedayId, long questionId)
	{
		return Dao.readObject(Answer.class, "SELECT * FROM answer WHERE serviceday_id = ? AND question_id = ? AND deleted = 0",
				servicedayId + "", questionId + "");
	}

	/**
	 * Midnight of the first day from today+days that falls on the weekday (0: any working day).
	 */
	static Date day(int days, int weekday)
	{
		Calendar day = today();
		day.add(Calendar.DAY_OF_MONTH, days);
		while (weekday != 0 ? day.get(Calendar.DAY_OF_WEEK) != weekday : weekend(day))
			day.add(Calendar.DAY_OF_MONTH, 1);
		return day.getTime();
	}

	static Date workdaysAhead(int workdays)
	{
		Calendar day = today();
		while (workdays > 0)
		{
			day.add(Calendar.DAY_OF_MONTH, 1);
			workdays -= weekend(day) ? 0 : 1;
		}
		return day.getTime();
	}

	static boolean weekend(Calendar day)
	{
		return day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY;
	}

	static Calendar today()
	{
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		return day;
	}
}
