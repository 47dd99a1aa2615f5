package com.ge.s24.questionaire.handler;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.ge.s24.PortalTestBase;
import com.ge.s24.R;
import com.ge.s24.Visit;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.serviceday.BriefingHandler;
import com.ge.s24.questionaire.serviceday.PrefillAnswersDialogFragement;
import com.ge.s24.questionaire.serviceday.PrefillAnswersFromServicedayDialogFragement;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The visit questionnaire (J16-J20, J25, J26, J28) on the demo visit 10101 of the stand-in: questionnaire 10081 has
 * one question of each type (10301 bool ... 10312 signature), its briefing file comes by synchro.
 */
public class VisitQuestionnaireTest extends PortalTestBase
{
	static final long VISIT = 10101L;
	static final String REPORT = new String(new char[20]).replace("\0", "Regal ok. ");

	FeedbackQuestionaireActivity activity;

	@Test
	public void answersEveryQuestionTypeStepByStep() throws Exception
	{
		open(VISIT);
		step(BriefingHandler.class);
		next();
		step(BoolHandler.class);
		choose(0);
		// the first answer starts the visit
		Serviceday serviceday = Dao.read(VISIT, Serviceday.class);
		assertEquals("STARTED", ServicedayDao.getServicedayStatus(serviceday).getStatus());
		assertEquals("Android", serviceday.getReportedVia());
		step(ConfirmBoolHandler.class);
		choose(0);
		assertEquals(TextHandler.class, step().getClass());
		type("Alles sauber");
		next();
		type(REPORT);
		next();
		step(NumberHandler.class);
		type("42");
		next();
		next();
		step(DateHandler.class);
		String today = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new Date());
		type(today);
		next();
		type("14:30");
		next();
		step(SelectHandler.class);
		choose(1);
		step(MultipleChoiceHandler.class);
		choose(0);
		choose(2);
		next();
		step(PictureHandler.class);

		// a swipe to the left goes back with the answer shown, one to the right goes on again
		activity.onSwipeLeft();
		idle();
		assertEquals(2, view(ListView.class).getCheckedItemCount());
		activity.onSwipeRight();
		idle();
		step(PictureHandler.class);

		assertEquals("10301 Ja 1.0|10302 Ja 1.0|10303 Alles sauber null|10304 " + REPORT + " null|10305 42 42.0|10306  null|10307 "
				+ today + " null|10308 14:30 null|10309 mittel null|10310 Preisschilder, Verschmutzung null",
				Database.rawQueryFirstValue("SELECT group_concat(question_id || ' ' || char_value || ' ' || ifnull(num_value, 'null'), '|') "
						+ "FROM (SELECT * FROM answer WHERE serviceday_id = ? AND deleted = 0 ORDER BY sort_order)", "" + VISIT));
		assertEquals("10402,10411,10413", Database.rawQueryFirstValue("SELECT group_concat(question_option_id) FROM "
				+ "(SELECT o.* FROM answer_option o JOIN answer a ON o.answer_id = a.id WHERE a.serviceday_id = ? AND o.deleted = 0 "
				+ "ORDER BY question_option_id)", "" + VISIT));
	}

	/**
	 * Opens the visit's questionnaire as the market's visit list does and answers "no" to both prefill questions.
	 */
	void open(long servicedayId) throws Exception
	{
		loginSynchro();
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackQuestionaireActivity.class);
		intent.putExtra("visit", Visit.readVisit(servicedayId));
		activity = Robolectric.buildActivity(FeedbackQuestionaireActivity.class, intent).setup().get();
		idle();
		if (step() instanceof PrefillAnswersFromServicedayDialogFragement)
		{
			tap(R.id.noButton);
			tap(R.id.noButton);
		}
	}

	/** Shows the question's step as the summary's "edit" does. */
	<T extends QuestionaireStep> T show(long questionId)
	{
		QuestionaireStep step = QuestionType.getHandler(Dao.read(questionId, Question.class));
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, step).commitNow();
		idle();
		return (T) step;
	}

	Fragment step()
	{
		return activity.getSupportFragmentManager().findFragmentById(R.id.container);
	}

	<T extends Fragment> T step(Class<T> type)
	{
		assertTrue(String.valueOf(step()), type.isInstance(step()));
		return type.cast(step());
	}

	void tap(int id)
	{
		step().getView().findViewById(id).performClick();
		idle();
	}

	/** Taps the step's "next" (or "finish") in the action bar. */
	void next()
	{
		activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, step(QuestionaireStep.class).nextButton);
		idle();
	}

	void type(String text)
	{
		view(EditText.class).setText(text);
	}

	void choose(int position)
	{
		ListView list = view(ListView.class);
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
		idle();
	}

	void assertToast(int message, Object... args)
	{
		assertEquals(activity.getString(message, args), ShadowToast.getTextOfLatestToast());
	}

	<V extends View> V view(Class<V> type)
	{
		return find(step().getView(), type);
	}

	static <V extends View> V find(View view, Class<V> type)
	{
		if (type.isInstance(view))
			return type.cast(view);
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
		{
			V found = find(((ViewGroup) view).getChildAt(i), type);
			if (found != null)
				return found;
		}
		return null;
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
