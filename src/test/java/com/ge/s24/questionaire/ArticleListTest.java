package com.ge.s24.questionaire;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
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
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.widgets.DatePickerView;

import java.util.Calendar;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/**
 * J21 article-list questions (disposition, returns) and J22 the assortment, on the demo drugstore's visits of the day
 * after tomorrow; then the EAN lookup and amount rules these steps rest on.
 */
public class ArticleListTest extends PortalTestBase
{
	static final String HANDCREME = "4001234500011", DUSCHGEL = "4001234500028";

	@Test
	public void disposition_and_returns_are_recorded_with_their_options() throws Exception
	{
		loginSynchro();
		FeedbackQuestionaireActivity activity = open(11101);
		ArticleHandler dispo = (ArticleHandler) step(activity);

		// search by category: the article the market's matrix does not list for disposition is not offered
		click(dispo.getView().findViewById(R.id.addArticle));
		Fragment search = activity.getSupportFragmentManager().findFragmentByTag("ArticleSearch");
		ExpandableListView categories = search.getView().findViewById(R.id.categories);
		assertEquals(2, categories.getExpandableListAdapter().getChildrenCount(0));
		categories.expandGroup(0);
		int duschgel = "Duschgel 250 ml".equals(((Map<?, ?>) categories.getExpandableListAdapter().getChild(0, 0)).get("name")) ? 1 : 2;
		categories.performItemClick(null, duschgel, 0);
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
		assertTrue(ShadowToast.getTextOfLatestToast().startsWith(activity.getString(R.string.delivery_date_at_least_x, "").trim()));
		date.setDate(day(7, 0));
		click(options.getButton(AlertDialog.BUTTON_POSITIVE));
		assertEquals("x", ShadowToast.getTextOfLatestToast() + " " + date.getText() + " " + date.getDate());
		assertTrue(!options.isShowing());
		next(activity);
		Answer answer = answer(11101, 11301);
		assertEquals(activity.getString(R.string.x_article_feedbacks, "2"), answer.getCharValue());
		assertEquals(day(7, 0), answer.getTimestampValue());

		// returns: a reason per return and a tracking number are required; too long a number is refused
		ArticleHandler returns = (ArticleHandler) step(activity);
		activity.onBarcodeReceived(HANDCREME);
		idle();
		activity.getSupportFragmentManager().findFragmentByTag("FRAGMENT_COVERAGE").onDestroy();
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
		assertTrue(step(activity) != returns);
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
	static java.util.Date day(int days, int weekday)
	{
		Calendar day = Calendar.getInstance();
		day.set(Calendar.HOUR_OF_DAY, 0);
		day.set(Calendar.MINUTE, 0);
		day.set(Calendar.SECOND, 0);
		day.set(Calendar.MILLISECOND, 0);
		day.add(Calendar.DAY_OF_MONTH, days);
		while (weekday != 0 ? day.get(Calendar.DAY_OF_WEEK) != weekday
				: day.get(Calendar.DAY_OF_WEEK) == Calendar.SATURDAY || day.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY)
			day.add(Calendar.DAY_OF_MONTH, 1);
		return day.getTime();
	}
}
