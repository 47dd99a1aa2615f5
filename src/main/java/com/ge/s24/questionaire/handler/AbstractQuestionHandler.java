/*
 * Base for one questionnaire question shown as a step. onCreate takes the Question from the
 * fragment arguments, fetches its answer record from the hosting QuestionaireActivity and parses
 * the question's JSON options. onCreateView builds a shared header and lets the subclass append
 * its input through addInputView. save runs the subclass's validate and stores the answer only
 * when it returns null; getNextStep stamps the serviceday's start time and reporting source,
 * records the success flag and turns the following question into its handler or the activity's
 * closing step. The header reads mandatory, so onCreate must run before onCreateView.
 */
package com.ge.s24.questionaire.handler;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.questionaire.QuestionaireActivity;
import com.ge.s24.util.FocusEditText;
import com.ge.s24.util.LocationTracker;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;
import com.mc.framework.util.Density;

import java.util.Date;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.parser.JSONParser;
import moco.p2s.client.communication.json.parser.ParseException;

abstract public class AbstractQuestionHandler extends QuestionaireStep {

	/**
	 * The question shown by this step; set only when the arguments contain the "question" key.
	 */
	protected Question question;

	/**
	 * Answer record obtained from the activity in onCreate; subclasses fill it from their input,
	 * and save persists it.
	 */
	protected AbstractAnswer abstractAnswer;

	/**
	 * Parsed question options, or null when the question's options string is missing or empty.
	 */
	protected JSONObject options;

	/**
	 * Read from the "mandatory" option; it adds an asterisk to the question text and lets
	 * subclasses reject an empty input.
	 */
	protected boolean mandatory;

	@Override
	public void onCreate(
		final Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// get arguments
		if (getArguments() != null
			&& getArguments().containsKey("question")) {
		    question = (Question) getArguments().getSerializable("question");
		}

		// Without a question, or outside a QuestionaireActivity, the answer and options stay null
		// and mandatory stays false.
		if (question != null
			&& getActivity() instanceof QuestionaireActivity) {
			final QuestionaireActivity questionaireActivity = getQuestionaireActivity();
			abstractAnswer = questionaireActivity.getAnswer(question, sortOrder);

			final String optionsString = question.getOptions();
			if (optionsString != null
				&& !"".equals(optionsString)) {

				final JSONParser parser = new JSONParser(1);
				try {
					options = (JSONObject) parser.parse(optionsString);
				} catch (final ParseException e) {
					// On malformed options the user sees a message and the whole questionnaire is
					// closed as cancelled; the early return leaves mandatory false.
					Log.e("AbstractQuestionHandler", "Json not Parseable", e);
					Toast.makeText(getActivity(),
						R.string.invalid_questionaire,
						Toast.LENGTH_SHORT).show();
					getActivity().setResult(Activity.RESULT_CANCELED);
					getQuestionaireActivity().finishQuestionaire();
					return;
				}
			}

			// Example: options {"mandatory":true} give true; no options or no such key give the
			// default false.
			mandatory = getOption("mandatory", false);
		}
	}

	/**
	 * Casts the option value to the caller's type without a check, so a type mismatch surfaces as
	 * a ClassCastException where the result is used; a missing key, a null value or absent options
	 * yield defValue.
	 */
	@SuppressWarnings("unchecked")
	public <T> T getOption(
		final String name,
		final T defValue) {
		if (options != null) {
			final Object value = options.get(name);
			if (value != null)
				return (T) value;
		}
		return defValue;
	}

	protected abstract void addInputView(
		LayoutInflater inflater,
		LinearLayout layout,
		Bundle savedInstanceState);

	/**
	 * The header is built first and the subclass input is appended after it, so the input always
	 * sits below the separator.
	 */
	@Override
	public View onCreateView(
		final LayoutInflater inflater,
		final ViewGroup container,
		final Bundle savedInstanceState) {

		final LinearLayout mainLayout = createMainLayout();

		addInputView(inflater, mainLayout, savedInstanceState);

		return mainLayout;

	}

	/**
	 * Stacks, top to bottom: the questionnaire title in bold when the activity has one, the
	 * category when it is non-empty, the question text, and a 1 dp separator with 10 dp margins on
	 * every side.
	 */
	protected LinearLayout createMainLayout() {

		final LinearLayout mainLayout = new LinearLayout(getActivity());
		mainLayout.setOrientation(LinearLayout.VERTICAL);

		final LinearLayout.LayoutParams textParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			LinearLayout.LayoutParams.WRAP_CONTENT);

		final String questionaireTitle = getQuestionaireActivity().getQuestionaireTitle();
		if (questionaireTitle != null) {
			// add questionaire head (if possible)
			final TextView tvQuestionaireTitle = new TextView(getActivity());
			mainLayout.addView(tvQuestionaireTitle);
			tvQuestionaireTitle.setText(questionaireTitle);
			tvQuestionaireTitle.setTypeface(null, Typeface.BOLD);
			tvQuestionaireTitle.setLayoutParams(textParams);
			tvQuestionaireTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				20);
			tvQuestionaireTitle.setGravity(Gravity.CENTER);
		}

		if (question.getCategory() != null && question.getCategory().length() > 0) {
			// add question category
			final TextView tvCategoryTitle = new TextView(getActivity());
			mainLayout.addView(tvCategoryTitle);
			tvCategoryTitle.setText(question.getCategory());
			tvCategoryTitle.setLayoutParams(textParams);
			tvCategoryTitle.setTextSize(
				TypedValue.COMPLEX_UNIT_DIP,
				20);
			tvCategoryTitle.setGravity(Gravity.CENTER);
		}

		// add question
		final TextView tvQuestion = new TextView(getActivity());
		mainLayout.addView(tvQuestion);
		// An asterisk marks mandatory questions, e.g. "Shelf full?" becomes "Shelf full?*".
		tvQuestion.setText(question.getQuestion()
			+ (mandatory ? "*" : ""));
		tvQuestion.setLayoutParams(textParams);
		tvQuestion.setTextSize(
			TypedValue.COMPLEX_UNIT_DIP,
			20);
		tvQuestion.setGravity(Gravity.CENTER);

		// add separator
		final View separator = new View(getActivity());
		separator.setBackgroundColor(Color.parseColor("#333333"));
		final LinearLayout.LayoutParams separatorParams = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.MATCH_PARENT,
			Density.dpToPx(1));
		separatorParams.setMargins(
			Density.dpToPx(10),
			Density.dpToPx(10),
			Density.dpToPx(10),
			Density.dpToPx(10));
		separator.setLayoutParams(separatorParams);
		mainLayout.addView(separator);

		return mainLayout;
	}

	/**
	 * Hands focus handling to FocusEditText and makes any editor action, such as the keyboard's
	 * done key, advance to the next step; returning true consumes the action.
	 */
	public void setDefaultInputActions(
		final EditText editTextView,
		final boolean isNumberic) {

		// FocusEditText manages focusing of the EditText field
		new FocusEditText(
			editTextView,
			isNumberic);

		editTextView.setOnEditorActionListener(new TextView.OnEditorActionListener() {

			@Override
			public boolean onEditorAction(
				final TextView v,
				final int actionId,
				final KeyEvent event) {

				goNext();
				return true;
			}
		});

	}

	protected abstract String validate();

	/**
	 * Returns true only when validate reports no error and the answer was saved; the error toast
	 * appears only when scrollToInvalidInput is true, so silent saves such as back() fail without
	 * feedback.
	 */
	@Override
	public boolean save(final boolean scrollToInvalidInput) {

		final String error = validate();
		if (error == null) {
			Dao.save(abstractAnswer);
			return true;
		} else {
			if (scrollToInvalidInput) {
				Toast.makeText(getActivity(),
					error,
					Toast.LENGTH_SHORT).show();
			}
			return false;
		}
	}

	@Override
	public boolean producesAnAnswer() {
		return true;
	}

	@Override
	public long getAnswerId() {
		// -1 when no answer was obtained in onCreate.
		return abstractAnswer == null ? -1 : abstractAnswer.getId();
	}

	public Question getQuestion() {
		return question;
	}

	@Override
	public void back() {
		// Stores the answer without any message; a validation failure is ignored here.
		if (!nextIsBack){
			save(false);
		}
	}

	@Override
	public boolean appearsOnBack() {
		return true;
	}

	protected Serviceday getServiceday() {
		return getQuestionaireActivity().getServiceday();
	}

	/**
	 * Acts only the first time: once realTimeFrom is set, later calls change nothing. It stamps
	 * the current time, Android as reporting source and STARTED status, adds the last start
	 * location and its GPS time when the tracker has one, then saves serviceday and status.
	 */
	protected void setServicedayStartTime(
		final Serviceday serviceday) {

		if (serviceday != null
			&& serviceday.getRealTimeFrom() == null) {

			// set the fromTime
			serviceday.setRealTimeFrom(new Date());
			serviceday.setReportedVia("Android");
			final ServicedayStatus servicedayStatus = ServicedayDao.getServicedayStatus(serviceday);
			servicedayStatus.setStatus(ServicedayStatus.STATUS.STARTED.name());
			if (LocationTracker.getLastServicedayStartLocation() != null) {
				// set geoposition
				serviceday.setLat(LocationTracker.getLastServicedayStartLocation().getLatitude());
				serviceday.setLng(LocationTracker.getLastServicedayStartLocation().getLongitude());
				servicedayStatus.setGpsTime(new DateTime(LocationTracker.getLastServicedayStartLocation().getTime()).getDate());
			}

			Dao.save(serviceday);
			Dao.save(servicedayStatus);
		}
	}

	/**
	 * updates a serviceday to android if serviceday was reported in an other app before
	 */
	private void setServicedayReportedVia(
		final Serviceday serviceday) {
		if (serviceday != null && !"Android".equals(serviceday.getReportedVia())) {
			serviceday.setReportedVia("Android");
			Dao.save(serviceday);
		}
	}

	@Override
	public QuestionaireStep getNextStep() {
		// The start time is set before the reporting source, so on the first step
		// setServicedayReportedVia finds Android already set and saves nothing extra.
		final Serviceday serviceday = getServiceday();

		// save the actual time as the date of entering questionaire (if empty)
		setServicedayStartTime(serviceday);

		// save the reporting system if it is not Android yet
		setServicedayReportedVia(serviceday);

		// The true-branch success is recorded before getNextQuestion runs, so a branching subclass
		// can overwrite it there, as BoolHandler does.
		getQuestionaireActivity().setQuestionaireSuccess(question.getQuestionTrueSuccess());

		// get the next question
		final Question nextQuestion = getNextQuestion();

		// No next question ends the chain with the activity's closing step.
		if (nextQuestion == null) {
			return getQuestionaireActivity().getPostQuestionaireStep();
		} else {
			return QuestionType.getHandler(nextQuestion);
		}
	}

	/**
	 * Default branching always follows questionIdTrue; null when it is unset.
	 */
	protected Question getNextQuestion() {
		return question.getQuestionIdTrue() == null
			? null
			: Dao.read(
				question.getQuestionIdTrue(),
				Question.class);
	}
}
