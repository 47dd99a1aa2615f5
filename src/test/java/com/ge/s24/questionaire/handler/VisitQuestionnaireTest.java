package com.ge.s24.questionaire.handler;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.hardware.Camera;
import android.os.Looper;
import android.os.SystemClock;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.MimeTypeMap;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ge.s24.PhotoActivityNoExif;
import com.ge.s24.PortalTestBase;
import com.ge.s24.R;
import com.ge.s24.SynchroActivity;
import com.ge.s24.Visit;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Payment;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayTime;
import com.ge.s24.feedback.AnswerArticleListActivity;
import com.ge.s24.feedback.AnswerOverviewActivity;
import com.ge.s24.feedback.AnswerOverviewFragment;
import com.ge.s24.feedback.CanceledFragment;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireZaActivity;
import com.ge.s24.questionaire.article.view.ArticleQuestionaireViewActivity;
import com.ge.s24.questionaire.placement.view.PlacementQuestionaireViewActivity;
import com.ge.s24.questionaire.serviceday.BriefingHandler;
import com.ge.s24.questionaire.serviceday.PrefillAnswersDialogFragement;
import com.ge.s24.questionaire.serviceday.PrefillAnswersFromServicedayDialogFragement;
import com.ge.s24.questionaire.serviceday.ServicedayHandler;
import com.ge.s24.questionaire.serviceday.SummaryHandler;
import com.ge.s24.util.SignatureView;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

/**
 * The visit questionnaire on the stand-in's demo visit 10101 (Zweiter Markt, service
 * "Besuchsbericht"): its questionnaire 10081 has one question of each type (10301 bool ... 10312 signature), a
 * briefing file and prefill; the visit 10102 before it has archived answers, 10103 was cancelled.
 */
public class VisitQuestionnaireTest extends PortalTestBase
{
	static final long VISIT = 10101L, AM_VISIT = 10104L;
	static final String REPORT = new String(new char[20]).replace("\0", "Regal ok. ");
	static final SimpleDateFormat DAY = new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY);

	FeedbackQuestionaireActivity activity;

	@Test
	public void answersEveryQuestionTypeStepByStep() throws Exception
	{
		open(VISIT);
		skipPrefill();
		step(BriefingHandler.class);
		next();
		step(BoolHandler.class);
		choose(0);
		// the first answer starts the visit
		Serviceday serviceday = Dao.read(VISIT, Serviceday.class);
		assertEquals("STARTED", ServicedayDao.getServicedayStatus(serviceday).getStatus());
		assertNotNull(serviceday.getRealTimeFrom());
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
		String today = DAY.format(new Date());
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
				+ today + " null|10308 14:30 null|10309 mittel null|10310 Preisschilder, Verschmutzung null", answers(VISIT));
		assertEquals("10402,10411,10413", Database.rawQueryFirstValue("SELECT group_concat(question_option_id) FROM "
				+ "(SELECT o.* FROM answer_option o JOIN answer a ON o.answer_id = a.id WHERE a.serviceday_id = ? AND o.deleted = 0 "
				+ "ORDER BY question_option_id)", "" + VISIT));

		// leaving asks first
		activity.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
		AlertDialog leave = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(activity.getString(R.string.leave_feedback), shadowOf(leave).getMessage().toString());
		leave.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theBriefingShowsTheInfosAndOpensTheFileFromThePortal() throws Exception
	{
		open(VISIT);
		skipPrefill();
		assertEquals("Hinweise\nZum Einsatz:\nBitte auch die Aktionsware prüfen.\nZum Fragebogen:\n"
				+ "Jede Frage einmal: bitte alle Angaben sorgfältig erfassen.\nBriefing-Datei:\nDatei anzeigen\n",
				texts(step(BriefingHandler.class).getView()));

		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("pdf", "application/pdf");
		view(Button.class).performClick();
		Intent viewer = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, viewer.getAction());
		assertEquals("application/pdf", viewer.getType());
		assertArrayEquals(Files.readAllBytes(new File(portal.getStore().getToAppFiles(), "questionaire-briefings/10081.pdf").toPath()),
				activity.getContentResolver().openInputStream(viewer.getData()).readAllBytes());

		// a device without a PDF viewer
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		view(Button.class).performClick();
		assertToast(R.string.file_type_not_supported);
	}

	@Test
	public void prefillTakesTheLastVisitsAnswersFromThePortal() throws Exception
	{
		open(VISIT);
		// the last visit's answers are archived on the portal: the app has none of them yet
		assertEquals("0", Database.rawQueryFirstValue("SELECT count(*) FROM answer WHERE serviceday_id = 10102"));
		assertEquals(activity.getString(R.string.synchroLastFeedbackFromServer),
				((TextView) step(PrefillAnswersFromServicedayDialogFragement.class).getView().findViewById(R.id.textView1)).getText().toString());
		fetchLastFeedback();
		assertEquals("10", Database.rawQueryFirstValue("SELECT count(*) FROM answer WHERE serviceday_id = 10102"));

		step(PrefillAnswersDialogFragement.class);
		tap(R.id.yesButton);
		// cloned for this visit, but no picture or signature
		assertEquals("10301 Ja 1.0|10302 Ja 1.0|10303 Alles in Ordnung null|10304 " + Dao.read(10504L, Answer.class).getCharValue()
				+ " null|10305 12 12.0|10306 4 4.0|10309 mittel null|10310 Preisschilder, Leerstellen null|10311  null|10312  null", answers(VISIT));
		step(BriefingHandler.class);
		next();
		assertEquals(1, view(ListView.class).getCheckedItemPosition() + 1);
		next();
		next();
		assertEquals("Alles in Ordnung", view(EditText.class).getText().toString());
	}

	@Test
	public void aPictureQuestionTakesThePhotoWithTheCamera() throws Exception
	{
		open(VISIT);
		skipPrefill();
		PictureHandler picture = show(10311);
		next();
		assertToast(R.string.please_take_picture);

		view(Button.class).performClick();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		assertEquals(PhotoActivityNoExif.class.getName(), started.intent.getComponent().getClassName());
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		ShadowCamera.addCameraInfo(0, back);
		PhotoActivityNoExif photo = Robolectric.buildActivity(PhotoActivityNoExif.class, started.intent).setup().get();
		View shutter = find(photo.getWindow().getDecorView(), ImageButton.class, 0);
		// shutter: the camera focuses and delivers its JPEG
		shutter.performClick();
		Field field = PhotoActivityNoExif.class.getDeclaredField("camera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(photo);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		photo.onPictureTaken(jpeg(), camera);
		// save
		shutter.performClick();
		assertTrue(photo.isFinishing());
		shadowOf(activity).receiveResult(started.intent, shadowOf(photo).getResultCode(), null);
		idle();

		Answer answer = Dao.read(picture.getAnswerId(), Answer.class);
		assertTrue(answer.getCharValue(), answer.getCharValue().matches("\\d{4}-\\d\\d-\\d\\d_\\d\\d:\\d\\d:\\d\\d\\.jpg"));
		assertEquals(1.0, answer.getNumValue(), 0);
		File file = AbstractAnswerViewHelper.getAnswerPicture(VISIT, answer.getId());
		assertEquals(new File(AbstractAnswerViewHelper.getPicturesFolder("answer-pictures", VISIT), answer.getId() + ".jpg"), file);
		assertArrayEquals(Files.readAllBytes(file.toPath()),
				Files.readAllBytes(AbstractAnswerViewHelper.getAnswerPicture("answer-pictures-synch", VISIT, answer.getId()).toPath()));
		assertNotNull(BitmapFactory.decodeFile(file.getPath()));
		next();
		step(SignatureHandler.class);
	}

	@Test
	public void aSignatureIsDrawnAndSavedAsImage() throws Exception
	{
		open(VISIT);
		skipPrefill();
		SignatureHandler signature = show(10312);
		next();
		assertToast(R.string.please_aquire_signature);
		// no swipe leaves the signature
		activity.onSwipeRight();
		activity.onSwipeLeft();
		idle();

		SignatureView pad = step(SignatureHandler.class).signatureView;
		assertTrue(pad.getWidth() > 0 && pad.getHeight() > 0);
		draw(pad, MotionEvent.ACTION_DOWN, 10, 10);
		draw(pad, MotionEvent.ACTION_MOVE, 60, 40);
		draw(pad, MotionEvent.ACTION_UP, 120, 30);
		next();

		step(ServicedayHandler.class);
		Answer answer = Dao.read(signature.getAnswerId(), Answer.class);
		assertEquals("Ja", answer.getCharValue());
		Bitmap image = BitmapFactory.decodeFile(AbstractAnswerViewHelper.getAnswerPicture(VISIT, answer.getId()).getPath());
		assertEquals(pad.getWidth(), image.getWidth());
		assertTrue(AbstractAnswerViewHelper.getAnswerPicture("answer-pictures-synch", VISIT, answer.getId()).exists());
	}

	@Test
	public void visitTimesDurationAndKilometresWithTheAdditionalExpenditure() throws Exception
	{
		open(VISIT);
		skipPrefill();
		show(ServicedayHandler.newInstance());
		Date yesterday = day(-1);
		times(yesterday, "09:00", "10:30");
		assertEquals("01:30", text(R.id.durationPicker));
		((EditText) step().getView().findViewById(R.id.distanceEditText)).setText("12");
		next();

		// 90 minutes for a plan of 60 paid by the hour: the additional-expenditure questionnaire
		AlertDialog exceeds = ShadowAlertDialog.getLatestAlertDialog();
		exceeds.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		idle();
		IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
		FeedbackQuestionaireZaActivity za = Robolectric.buildActivity(FeedbackQuestionaireZaActivity.class, started.intent).setup().get();
		TextHandler reason = (TextHandler) za.getSupportFragmentManager().findFragmentById(R.id.container);
		find(reason.getView(), EditText.class, 0).setText("Warenannahme dauerte länger");
		za.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, reason.nextButton);
		idle();
		assertTrue(za.isFinishing());
		assertEquals("auth demo@example.com", Database.rawQueryFirstValue(
				"SELECT process_state || ' ' || auth_email FROM serviceday_za WHERE serviceday_id = ? AND deleted = 0", "" + VISIT));
		assertEquals("Warenannahme dauerte länger", Database.rawQueryFirstValue(
				"SELECT char_value FROM za_answer WHERE serviceday_id = ? AND question_id = 10321", "" + VISIT));
		shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, null);
		idle();

		String summary = texts(step(SummaryHandler.class).getView());
		assertTrue(summary, summary.endsWith("Besuchszeit\n" + DAY.format(yesterday) + " 09:00 bis 10:30\nDauer\n1:30 h\nKilometer:\n12 km\n"));
	}

	@Test
	public void finishStoresTheVisitAndTheNextSynchroSendsIt() throws Exception
	{
		open(VISIT);
		skipPrefill();
		show(10303);
		type("Gut");
		next();
		show(ServicedayHandler.newInstance());
		times(day(-1), "09:00", "10:00");
		next();
		String summary = texts(step(SummaryHandler.class).getView());
		assertTrue(summary, summary.startsWith("Bitte prüfen Sie Ihre Rückmeldung\nBemerkung\nGut\nBesuchszeit\n"));
		next();

		assertTrue(activity.isFinishing());
		Serviceday serviceday = Dao.read(VISIT, Serviceday.class);
		assertEquals(60, (int) serviceday.getDuration());
		assertEquals(DAY.format(day(-1)), DAY.format(serviceday.getRealDate()));
		assertEquals("DONE", ServicedayDao.getServicedayStatus(serviceday).getStatus());
		assertEquals(1, ServicedayTime.read(serviceday).size());
		// a mobile worker's finished visit queues the once-synchro
		assertNotNull(((JobScheduler) activity.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(924141522));

		loginSynchro();
		assertEquals("Gut", row("answer", "serviceday_id", VISIT).get("char_value"));
		assertEquals("DONE", row("serviceday_status", "serviceday_id", VISIT).get("status"));
		assertEquals(60L, row("serviceday", "id", VISIT).get("duration"));
		assertEquals(VISIT, row("serviceday_time", "serviceday_id", VISIT).get("serviceday_id"));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void finishedAndCancelledFeedbackIsReadOnly() throws Exception
	{
		open(VISIT);
		fetchLastFeedback();
		tap(R.id.noButton);

		// the drawer's previous / next visit and last feedbacks: the visit of 35 days ago
		drawer(R.string.showPrevNextVisit);
		ListView visits = ShadowAlertDialog.getLatestAlertDialog().getListView();
		assertEquals(activity.getString(R.string.lastVisit) + ": " + SimpleDateFormat.getDateInstance().format(day(-35)), visits.getAdapter().getItem(0));
		assertEquals(activity.getString(R.string.nextVisit) + ":  - ", visits.getAdapter().getItem(1));
		drawer(R.string.show_last_feedbacks);
		DialogFragment dates = (DialogFragment) activity.getSupportFragmentManager().getFragments().get(1);
		ListView list = (ListView) dates.getView();
		assertEquals(DAY.format(day(-35)), list.getAdapter().getItem(0).toString());
		list.performItemClick(null, 0, 0);
		Intent overview = shadowOf(activity).getNextStartedActivity();
		assertEquals(10102L, overview.getLongExtra("servicedayId", 0));
		FragmentActivity answers = Robolectric.buildActivity(AnswerOverviewActivity.class, overview).setup().get();
		String texts = texts(answers.getSupportFragmentManager().findFragmentById(R.id.container).getView());
		assertTrue(texts, texts.startsWith(DAY.format(day(-35)) + "\nDemo Kunde / Besuchsbericht\nZweiter Markt in Hauptstraße 5, 10117 Berlin\n"
				+ "Regal\nIst das Regal aufgefüllt?\nJa\nRegal\nPreise geprüft?\nJa\nBemerkung\nAlles in Ordnung\n"));
		assertTrue(texts, texts.endsWith("Foto des Regals\n" + activity.getString(R.string.no_picture) + "\nUnterschrift Marktleiter\n"
				+ activity.getString(R.string.no_picture) + "\n"));

		// article and placement answers show their details read-only
		long[] questions = { 11301, 11321, 11341 };
		Class<?>[] views = { AnswerArticleListActivity.class, ArticleQuestionaireViewActivity.class, PlacementQuestionaireViewActivity.class };
		for (int i = 0; i < questions.length; i++)
		{
			Answer answer = new Answer();
			answer.setServicedayId(10102L);
			answer.setQuestionId(questions[i]);
			answer.setSortOrder(20 + i);
			answer.setCharValue("0 Artikelrückmeldungen");
			Dao.save(answer);
		}
		answers = Robolectric.buildActivity(AnswerOverviewActivity.class, overview).setup().get();
		for (int i = 0; i < questions.length; i++)
		{
			find(answers.getWindow().getDecorView(), Button.class, i).performClick();
			Intent details = shadowOf(answers).getNextStartedActivity();
			assertEquals(views[i].getName(), details.getComponent().getClassName());
			Robolectric.buildActivity((Class<Activity>) views[i], details).setup();
		}

		// the finished and synchronised visit opens read-only, so does the cancelled one
		open(10102);
		step(AnswerOverviewFragment.class);
		open(10103);
		assertEquals(activity.getString(R.string.canceled_sig) + "\nMarkt wegen Umbau geschlossen\n", texts(step(CanceledFragment.class).getView()));
	}

	@Test
	public void theQuestionStepsKeepTheirRules() throws Exception
	{
		open(VISIT);
		skipPrefill();
		show(10301);
		next();
		assertToast(R.string.choose_a_answer);
		show(10303);
		next();
		assertToast(R.string.choose_answer);
		show(10304);
		type("kurz");
		next();
		assertToast(R.string.minimumTextLengthNotReached, "200");

		show(10305);
		next();
		assertToast(R.string.please_enter_value);
		type("viele");
		next();
		assertToast(R.string.please_enter_number);
		type("101");
		next();
		assertToast(R.string.value_has_to_be_less, "100");
		type("-1");
		next();
		assertToast(R.string.value_has_to_be_greater_than, "0");
		type("10000000000000");
		next();
		assertToast(R.string.value_has_to_be_less, new DecimalFormat("#,##0.##").format(1e13));

		// plan date (today) + 0 ... + 14 days
		show(10307);
		next();
		assertToast(R.string.choose_date);
		type(DAY.format(day(15)));
		next();
		assertToast(R.string.the_date_cant_be_after, DAY.format(day(14)));
		type(DAY.format(day(-1)));
		next();
		assertToast(R.string.the_date_cant_be_before, DAY.format(day(0)));

		show(10308);
		next();
		assertToast(R.string.enter_time);
		show(10309);
		next();
		assertToast(R.string.choose_value);
		show(10310);
		next();
		assertToast(R.string.choose_at_least_one_entry);
		choose(0);
		choose(1);
		choose(2);
		next();
		assertToast(R.string.choose_max_x_entries, 2L);
		step(MultipleChoiceHandler.class);

		// options the parser cannot read close the questionnaire
		Question broken = Dao.read(10303L, Question.class);
		broken.setOptions("{\"mandatory\":");
		Dao.save(broken);
		show(10303);
		assertToast(R.string.invalid_questionaire);
		assertTrue(activity.isFinishing());
	}

	@Test
	public void aNumberQuestionKeepsWholeNumberLimits() throws Exception
	{
		change("question", 10305, "options", "{\"mandatory\":true,\"minVal\":0,\"maxVal\":100}");
		open(VISIT);
		skipPrefill();
		show(10305);
		type("101");
		next();
		assertToast(R.string.value_has_to_be_less, "100");
	}

	@Test
	public void theTimeEntryKeepsItsChecks() throws Exception
	{
		open(VISIT);
		skipPrefill();
		show(ServicedayHandler.newInstance());
		times(null, "09:00", "10:00");
		next();
		assertToast(R.string.enter_date);
		times(day(1), "09:00", "10:00");
		next();
		assertToast(R.string.no_feedbacks_for_future);
		times(day(-1), "10:00", "09:00");
		next();
		assertToast(R.string.time_from_befor_time_to);
		times(day(-100), "09:00", "10:00");
		next();
		assertToast(R.string.date_deviates_more_than_90_days);

		// an entry of another visit at that time
		ServicedayTime other = new ServicedayTime(Dao.read(8105L, Serviceday.class));
		other.setTimeFrom(new DateTime(day(-2)).setHourOfDay(9).getDate());
		other.setTimeTo(new DateTime(day(-2)).setHourOfDay(10).getDate());
		other.setReportedStamp(new Date());
		other.setReportedVia("Android");
		Dao.save(other);
		times(day(-2), "09:30", "10:30");
		next();
		assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith(
				activity.getString(R.string.overlapping_serviceday_time, "").trim()));

		// a mobile worker's date must lie after the client's last payment run
		Payment payment = new Payment();
		payment.setOrganisationId(8001L);
		payment.setActiveFrom(day(-30));
		payment.setActiveTo(day(-3));
		payment.setCreateDate(new Date());
		payment.setStatus("done");
		Dao.save(payment);
		times(day(-3), "09:00", "10:00");
		next();
		assertToast(R.string.feedback_not_possible_explaination);

		// a Sunday for a service that does not allow it
		Service service = Dao.read(10051L, Service.class);
		service.setFeedbackAllowedOnHolidayAndSunday(false);
		Dao.save(service);
		Calendar sunday = Calendar.getInstance();
		sunday.setTime(day(-1));
		sunday.add(Calendar.DAY_OF_MONTH, -((sunday.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY + 7) % 7));
		show(ServicedayHandler.newInstance());
		times(sunday.getTime(), "09:00", "10:00");
		next();
		assertToast(R.string.realdate_is_sunday_or_holiday);
		step(ServicedayHandler.class);
	}

	@Test
	public void nextAndSendStoresTheMailAddresses() throws Exception
	{
		assertFalse(synchro("am", "am").isError());
		openAfterLogin(AM_VISIT);
		skipPrefill();
		show(ServicedayHandler.newInstance());
		times(day(-1), "09:00", "10:00");
		next();
		step(SummaryHandler.class);
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (menu.getItem(i).getTitle().equals(activity.getString(R.string.nextAndSend)))
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
		AlertDialog mails = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(find(mails.getWindow().getDecorView(), EditText.class, 5));
		mails.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertToast(R.string.no_mail_found);
		find(mails.getWindow().getDecorView(), EditText.class, 0).setText("marktleiter@example");
		find(mails.getWindow().getDecorView(), EditText.class, 1).setText("kunde@example.com");
		mails.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertToast(R.string.invalid_mail);
		find(mails.getWindow().getDecorView(), EditText.class, 0).setText("marktleiter@example.com");
		mails.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		idle();

		assertEquals("marktleiter@example.com, kunde@example.com", Database.rawQueryFirstValue(
				"SELECT mail_addresses FROM serviceday_mail WHERE serviceday_id = ? AND deleted = 0", "" + AM_VISIT));
		assertEquals("DONE", ServicedayDao.getServicedayStatus(Dao.read(AM_VISIT, Serviceday.class)).getStatus());
		assertTrue(activity.isFinishing());
	}

	/**
	 * Logs the demo user in (first time) and opens the visit's questionnaire as the market's visit list does.
	 */
	void open(long servicedayId) throws Exception
	{
		if (activity == null)
			loginSynchro();
		openAfterLogin(servicedayId);
	}

	void openAfterLogin(long servicedayId)
	{
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA, Manifest.permission.ACCESS_NETWORK_STATE);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), FeedbackQuestionaireActivity.class);
		intent.putExtra("visit", Visit.readVisit(servicedayId));
		activity = Robolectric.buildActivity(FeedbackQuestionaireActivity.class, intent).setup().get();
		idle();
	}

	/** Answers "no" to both prefill questions. */
	void skipPrefill()
	{
		step(PrefillAnswersFromServicedayDialogFragement.class);
		tap(R.id.noButton);
		step(PrefillAnswersDialogFragement.class);
		tap(R.id.noButton);
	}

	/** "Yes" to the last feedback from the portal: the synchro screen fetches it. */
	void fetchLastFeedback() throws Exception
	{
		tap(R.id.yesButton);
		Intent synchro = shadowOf(activity).getNextStartedActivity();
		assertEquals(SynchroActivity.class.getName(), synchro.getComponent().getClassName());
		Robolectric.buildActivity(SynchroActivity.class, synchro).setup();
		awaitSynchroEnd();
	}

	/** Shows the step as the questionnaire's own code does (the summary's "edit", the post step). */
	@SuppressWarnings("unchecked")
	<T extends QuestionaireStep> T show(QuestionaireStep step)
	{
		activity.getSupportFragmentManager().beginTransaction().replace(R.id.container, step).commitNow();
		idle();
		return (T) step;
	}

	<T extends QuestionaireStep> T show(long questionId)
	{
		return show(QuestionType.getHandler(Dao.read(questionId, Question.class)));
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

	void drawer(int name)
	{
		for (int i = 0; i < activity.menuView.getCount(); i++)
		{
			View entry = activity.menuView.getAdapter().getView(i, null, activity.menuView);
			if (((TextView) entry.findViewById(R.id.text)).getText().toString().equals(activity.getString(name)))
				activity.menuView.performItemClick(entry, i, i);
		}
		idle();
	}

	void type(String text)
	{
		view(EditText.class).setText(text);
	}

	void times(Date date, String from, String to)
	{
		((EditText) step().getView().findViewById(R.id.datePicker)).setText(date == null ? "" : DAY.format(date));
		((EditText) step().getView().findViewById(R.id.timeFromPicker)).setText(from);
		((EditText) step().getView().findViewById(R.id.timeToPicker)).setText(to);
	}

	String text(int id)
	{
		return ((TextView) step().getView().findViewById(id)).getText().toString();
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
		return find(step().getView(), type, 0);
	}

	String answers(long servicedayId)
	{
		return Database.rawQueryFirstValue("SELECT group_concat(question_id || ' ' || ifnull(char_value, '') || ' ' || ifnull(num_value, 'null'), '|') "
				+ "FROM (SELECT * FROM answer WHERE serviceday_id = ? AND deleted = 0 ORDER BY sort_order)", "" + servicedayId);
	}

	JSONObject row(String table, String column, long value)
	{
		for (JSONObject row : portal.getStore().rows(table))
			if (Long.valueOf(value).equals(row.get(column)))
				return row;
		throw new AssertionError("no " + table + " with " + column + " " + value);
	}

	static Date day(int offset)
	{
		return new DateTime().truncateTime().add(DateTimeUnits.DAY, offset).getDate();
	}

	static byte[] jpeg()
	{
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		Bitmap.createBitmap(160, 120, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		return out.toByteArray();
	}

	static void draw(View pad, int action, float x, float y)
	{
		pad.dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(), action, x, y, 0));
	}

	/** The index-th view of the type in the tree (depth first). */
	static <V extends View> V find(View view, Class<V> type, int index)
	{
		List<V> found = new java.util.ArrayList<V>();
		collect(view, type, found);
		return found.size() > index ? found.get(index) : null;
	}

	static <V extends View> void collect(View view, Class<V> type, List<V> found)
	{
		if (type.isInstance(view))
			found.add(type.cast(view));
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			collect(((ViewGroup) view).getChildAt(i), type, found);
	}

	static String texts(View view)
	{
		if (view instanceof TextView)
			return ((TextView) view).getText() + "\n";
		StringBuilder s = new StringBuilder();
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			s.append(texts(((ViewGroup) view).getChildAt(i)));
		return s.toString();
	}

	static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
