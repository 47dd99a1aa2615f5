/*
 * Records the actual date and time range of a serviceday inside the questionnaire flow, either as
 * a new entry or by editing an existing one. onCreate decides edit versus new mode and loads the
 * serviceday, its status and its service, and addInputView builds the date row, plus time pickers
 * only for payment services that need times. Save and goNext run loadValues, then validate, then
 * persist. validate both checks the input and writes the final times, while for non-payment and
 * NOK cases it soft-deletes the serviceday's other times. Loss of focus and text changes feed the
 * pickers back into loadValues.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.AlertDialog;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Absence;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.FlexMission;
import com.ge.s24.domain.FlexMissionAssignment;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.MissionAssignment;
import com.ge.s24.domain.Person;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.domain.ServicedayTime;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.BackEntry;
import com.ge.s24.util.CheckInHelper;
import com.ge.s24.util.DateUtils;
import com.ge.s24.util.TimeUtil;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.util.Density;
import com.mc.framework.widgets.DatePickerView;
import com.mc.framework.widgets.TimePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ServicedayTimeHandler extends AbstractQuestionHandler implements View.OnFocusChangeListener {

	/**
	 * Role name that lets a start time before the check-in pass the check-in comparison in
	 * validate.
	 */
	public static final String ROLE_TEAMCENTER_ADMIN = "ROLE_TEAMCENTER_ADMIN";
	/**
	 * Number of working days the real date of a flex mission may lie before or after the plan
	 * date; also put into the resulting error text.
	 */
	public static final int workingDayDerivation = 3;
	protected LinearLayout.LayoutParams layoutParamLeft, layoutParamRight;
	protected Serviceday serviceday;
	protected ServicedayTime servicedayTime;
	protected DatePickerView datePicker;

	protected TimePickerView timeFromPicker;
	protected TimePickerView timeToPicker;
	protected TimePickerView durationPicker;

	/**
	 * True when an existing ServicedayTime came in through the arguments; it adds a delete button
	 * and makes goNext go back instead of finishing the questionnaire.
	 */
	protected boolean editSdt;
	/**
	 * Database timestamp pattern, used here to format the day passed to the absence query.
	 */
	protected SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
	/**
	 * Date and time patterns from resources, used only to format the check-in time and the end
	 * limit shown in messages.
	 */
	public final SimpleDateFormat sdf2 = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.date_format), Locale.GERMANY);
	public final SimpleDateFormat sdf3 = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.time_format), Locale.GERMANY);
	private ServicedayStatus servicedayStatus;
	private Service service;

	/**
	 * Creates the fragment in new-entry mode: with no "servicedayTime" argument, onCreate builds a
	 * fresh ServicedayTime for the current serviceday.
	 */
	public static ServicedayTimeHandler newInstance() {
		ServicedayTimeHandler frag = new ServicedayTimeHandler();
		Bundle args = new Bundle();
		args.putSerializable("question", null);
		args.putInt("sortOrder", 0);
		frag.setArguments(args);

		return frag;
	}

	/**
	 * Creates the fragment in edit mode; the presence of the "servicedayTime" key, not its value,
	 * is what onCreate checks to set editSdt.
	 */
	public static ServicedayTimeHandler newInstance(ServicedayTime serviceDayTime) {
		ServicedayTimeHandler frag = new ServicedayTimeHandler();
		Bundle args = new Bundle();
		args.putSerializable("question", null);
		args.putSerializable("servicedayTime", serviceDayTime);
		args.putInt("sortOrder", 0);
		frag.setArguments(args);

		return frag;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The handler has no real question, so a Question carrying only the title text is built
		// for the base class to show.
		question = new Question();
		question.setQuestion(getActivity().getString(R.string.feedback_time_data));

		serviceday = getQuestionaireActivity().getServiceday();
		servicedayStatus = serviceday.getServicedayStatus();
		// The service settings (isPayment, getServicedayTimeNoSuccess, GPS and holiday flags)
		// drive which fields are shown and which checks validate runs.
		service = Dao.read(serviceday.getServiceId(), Service.class);

		if (getArguments().containsKey("servicedayTime")) {
			editSdt = true;
			servicedayTime = (ServicedayTime) getArguments().getSerializable("servicedayTime");
		} else {
			servicedayTime = new ServicedayTime(serviceday);
		}

		// The left column has a fixed 80 dp width so the labels of the date row and the time row
		// line up.
		layoutParamLeft = new LinearLayout.LayoutParams(Density.dpToPx(80.0F), LinearLayout.LayoutParams.WRAP_CONTENT);

		layoutParamRight = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
	}

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout view, Bundle savedInstanceState) {
		LinearLayout l;
		TextView t;
		Button delete;
		l = new LinearLayout(getActivity());
		l.setOrientation(LinearLayout.HORIZONTAL);
		view.addView(l);

		t = new TextView(getActivity());
		t.setText(R.string.ist_date_);
		t.setLayoutParams(layoutParamLeft);
		l.addView(t);

		// With no stored start, the date defaults to the current day; with one, its day is taken
		// from timeFrom.
		datePicker = new DatePickerView(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light));
		datePicker.setDateFormat("dd.mm.yyyy");
		if (servicedayTime.getTimeFrom() != null) {
			datePicker.setDate(new Date(servicedayTime.getTimeFrom().getTime()));
		} else {
			datePicker.setDate(new Date());
		}
		datePicker.setId(R.id.datePicker);
		datePicker.setOnFocusChangeListener(this);
		l.addView(datePicker);

		// The time row exists only for payment services whose NoSuccess setting is 0, or is 1 with
		// a successful serviceday. Otherwise timeFromPicker and timeToPicker stay null, and
		// loadValues builds the time range itself. The same condition guards the picker reads in
		// loadValues.
		if ( // Answer OK / NOK
		service.isPayment()
		// time fields only if times are always required or the result was a success
				&& (service.getServicedayTimeNoSuccess() == 0 || (service.getServicedayTimeNoSuccess() == 1 && serviceday.getSuccess() == 1))) {

			l = new LinearLayout(getActivity());
			l.setOrientation(LinearLayout.HORIZONTAL);
			view.addView(l);

			t = new TextView(getActivity());
			t.setText(R.string.timeframe_);
			t.setLayoutParams(layoutParamLeft);
			l.addView(t);

			timeFromPicker = new TimePickerView(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light));
			timeFromPicker.setId(R.id.timeFromPicker);
			// Moves focus from the start picker to the end picker. Only the end picker gets the
			// focus listener, while both pickers report edits through their TextWatchers.
			timeFromPicker.setNextFocusDownId(R.id.timeToPicker);
			if (servicedayTime.getTimeFrom() != null) {
				timeFromPicker.setTime(servicedayTime.getTimeFrom());
			}
			timeFromPicker.addTextChangedListener(timeFromChanged);
			l.addView(timeFromPicker);

			t = new TextView(getActivity());
			t.setText(" " + getString(R.string.to) + " ");
			l.addView(t);

			timeToPicker = new TimePickerView(new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light));
			timeToPicker.setId(R.id.timeToPicker);
			if (servicedayTime.getTimeTo() != null) {
				timeToPicker.setTime(servicedayTime.getTimeTo());
			}
			timeToPicker.setOnFocusChangeListener(this);
			timeToPicker.addTextChangedListener(timeToChanged);
			l.addView(timeToPicker);
		}

		// NextIcon/close soft Keyboard on Action
		setDefaultInputActions(datePicker, false); // do not set dateFrom or
													// dateTo Listener here!
		datePicker.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Returning false leaves the default editor action handling in place for the date
				// field.
				return false;
			}
		});

		// delete button when editing an existing serviceday time
		if (editSdt) {
			delete = new Button(getActivity());
			delete.setText(R.string.delete_cached_feedback);
			LinearLayout.LayoutParams deleteParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			deleteParams.gravity = Gravity.CENTER_HORIZONTAL;
			delete.setOnClickListener(new View.OnClickListener() {
				public void onClick(View v) {
					// Deletion is a soft delete written at once, bypassing validate and save.
					servicedayTime.setDeleted(true);
					Dao.save(servicedayTime);
					goBack();
				}
			});
			view.addView(delete);
		}
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		nextButton.setIcon(R.drawable.ic_action_ok);
		nextButton.setTitle(R.string.save);

	}

	@Override
	public boolean save(boolean bWrite) {
		// A call without bWrite never persists anything and reports failure.
		if (!bWrite)
			return false;
		if (!loadValues(null))
			return false;

		// before you save the serviceday time data, check if everything is in
		// the expected range
		String validationMessage = validate();
		if (validationMessage != null) {
			Toast.makeText(getActivity(), validationMessage, Toast.LENGTH_SHORT).show();
			return false;
		}

		// all checks succeded, so save the serviceday...
		Dao.save(servicedayTime);

		// Runs only after a successful save, so answers outside the answer stack are kept when
		// validation fails.
		deleteUnusedAnswers();

		return true;
	}

	/**
	 * Soft-deletes every non-deleted answer of this serviceday whose id is not an answer id in the
	 * questionnaire's back stack. The matching answer_option and answer_article rows are also
	 * flagged deleted, stamped with the login user and mod stamp. Comparison uses List.contains on
	 * Long ids, so a stack entry with a null answer id protects nothing.
	 */
	protected void deleteUnusedAnswers() {
		// delete the answer/answeroption and answerarticles that are not
		// part of the current answerstack
		// calculate which answers were answered within the current answerstack
		List<Long> answerIdsToNotDelete = new ArrayList<Long>();
		for (BackEntry be : getQuestionaireActivity().getAnswerStack()) {
			answerIdsToNotDelete.add(be.getAnswerId());
		}

		// get all answers for this serviceday and delete the ones that are not
		// in answerstack
		String[] priari = new String[] { "" + serviceday.getId() };
		List<Answer> answers = Dao.readObjects(Answer.class,
				"SELECT * FROM answer WHERE serviceday_id = ? AND deleted = 0", priari);
		for (Answer answer : answers) {
			if (!answerIdsToNotDelete.contains(answer.getId())) {
				answer.setDeleted(true);
				Dao.save(answer);

				// delete all answer options and answer articles as well
				Database.getDatabase().execSQL("UPDATE answer_option SET " + "deleted = 1, " + " mod_user = ?, " + "mod_stamp = ? " + "WHERE answer_id = ? AND deleted = 0 ",
						new Object[] { McApplication.getLoginUser(), McApplication.getModStamp(), answer.getId() });

				Database.getDatabase().execSQL("UPDATE answer_article SET " + "deleted = 1, " + " mod_user = ?, " + "mod_stamp = ? " + "WHERE answer_id = ? AND deleted = 0 ",
						new Object[] { McApplication.getLoginUser(), McApplication.getModStamp(), answer.getId() });
			}
		}
	}

	@Override
	public void goNext() {
		// loadValues runs here and again inside save. The first run only stops early on missing
		// input, before any toast from validate.
		if (!loadValues(null))
			return;
		if (!save(true))
			return;

		if (!editSdt) {
			// Finish QuestionaireActivity and return to the calling activity
			getActivity().setResult(-1);
			getQuestionaireActivity().finishQuestionaire();

		} else // edit_serviceday_time: go back
			goBack();
		return;
	}

	/**
	 * Returns the country of the serviceday's person from person_global, with 'Deutschland' when
	 * that column is null. It is passed to DateUtils.isWorkDay for the holiday check.
	 */
	private String getCountry() {
		String sql = "SELECT IFNULL(pg.country,'Deutschland') AS country "//
				+ "FROM person p JOIN person_global pg "//
				+ "	ON p.person_global_id = pg.id " + "WHERE p.id =  " + serviceday.getPersonId() + " ";
		return Database.rawQueryFirstValue(sql);
	}

	/**
	 * validates the user input using the business logic
	 * 
	 * @return a errorMessage/warningMessage if a failure was detected otherwise
	 *         null
	 */
	@Override
	protected String validate() {
		Date date = datePicker.getDate();

		if (date == null)
			return getActivity().getString(R.string.enter_date);
		// Every later comparison works on the chosen day at midnight. The existing times are moved
		// onto this day through copyTimeToDate to form realTimeFrom and realTimeTo.
		date = new DateTime(date).truncateTime().getDate();

		Calendar c = Calendar.getInstance();
		c.setTime(date);
		// Week numbers of the chosen day and the plan date are compared below only for weekly
		// missions, where interval equals 1.
		int dateWeekOfYear = c.get(Calendar.WEEK_OF_YEAR);

		c.setTime(serviceday.getPlanDate());
		int planDateWeekOfYear = c.get(Calendar.WEEK_OF_YEAR);

		String countryCode = getCountry();

		if (!service.isFeedbackAllowedOnHolidayAndSunday()) {
			if (!DateUtils.isWorkDay(date, true, false, true, countryCode)) {
				return getActivity().getString(R.string.realdate_is_sunday_or_holiday);
			}
		}

		/** start date checks depending on check in/out only if GPS is used **/
		// the feedback time must not start before the check in time
		Date realTimeFrom = this.servicedayTime.getTimeFrom() != null ? TimeUtil.copyTimeToDate(date, this.servicedayTime.getTimeFrom()) : null;
		Date realTimeTo = this.servicedayTime.getTimeTo() != null ? TimeUtil.copyTimeToDate(date, this.servicedayTime.getTimeTo()) : null;

		// The check-in rule applies only when check-in is enabled, GPS tracking is forced and a
		// positive check-in radius is set. The check-in time is compared with its seconds removed,
		// so a start in the same minute as the check-in passes.
		if (CheckInHelper.isCheckInDisabled() == false) {
			if (service.getForceGpsTracking() == 1 && service.getRadiusCheckInMeter().intValue() > 0) {
				if (servicedayStatus.getCheckInDate() == null) {
					return getActivity().getString(R.string.check_in_date_missing);
				}
				Date checkInDate = TimeUtil.removeSecondsFromDateTime(servicedayStatus.getCheckInDate());
				// mob admin can adjust start times prior to check in
				if (!ROLE_TEAMCENTER_ADMIN.equals(servicedayStatus.getCheckedInByRole())) {
					if (timeFromPicker != null && ((serviceday.getSuccess() == 1 || service.getServicedayTimeNoSuccess() == 0) && realTimeFrom != null
							&& realTimeFrom.before(checkInDate) && service.isPayment())) {
						AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
						builder.setTitle(R.string.timeframe_)
								.setMessage(getString(R.string.check_in_after_time_from, sdf2.format(servicedayStatus.getCheckInDate()), sdf3.format(servicedayStatus.getCheckInDate())))
								.setPositiveButton("Ok", null).show();
						// The message is shown in the dialog, so an empty but non-null string is
						// returned just to make save fail.
						return "";
					}
				}
			}
		}

		/** end date checks depending on check in/out only if GPS is used **/

		MissionAssignment missionAssignment = Dao.read(serviceday.getMissionAssignmentId() != null ? serviceday.getMissionAssignmentId() : -1L, MissionAssignment.class);
		Mission mission = Dao.read(missionAssignment != null ? missionAssignment.getMissionId() : -1L, Mission.class);

		FlexMissionAssignment flexMissionAssignment = Dao.read(serviceday.getFlexMissionAssignmentId() != null ? serviceday.getFlexMissionAssignmentId() : -1L, FlexMissionAssignment.class);
		FlexMission flexMission = Dao.read(flexMissionAssignment != null ? flexMissionAssignment.getFlexMissionId() : -1L, FlexMission.class);

		// mission.getInterval() == 1 --> weekly mission
		int missionInterval = mission != null ? mission.getInterval() : flexMission.getInterval();
		if (missionInterval == 1 && planDateWeekOfYear != dateWeekOfYear) {
			return getActivity().getString(R.string.real_date_not_in_calendar_week);
		}
		if (ServicedayDao.hasServicedayAlreadyARealDateForThePerson(serviceday, date)) {
			return getActivity().getString(R.string.multiple_real_date_for_mission);
		}

		/** for flex missions the date must be within the allowed working days around the plan date **/
		if (serviceday.getFlexMissionAssignmentId() != null) {
			// For example, with workingDayDerivation 3 the allowed window runs from three working
			// days before to three working days after the plan date. The working days are counted
			// with the flex mission's working-day setting, and a day outside the window returns
			// the flex error naming 3 and the plan date.
			Date workDayBackwards = DateUtils.getWorkDayWithDiff(serviceday.getPlanDate(), -workingDayDerivation, flexMission.getWorkingDays());
			Date workDayForwards = DateUtils.getWorkDayWithDiff(serviceday.getPlanDate(), workingDayDerivation, flexMission.getWorkingDays());
			if (date.before(workDayBackwards) == true || date.after(workDayForwards) == true) {
				SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.GERMANY);
				return getActivity().getString(R.string.flex_mission_workingday_check, "" + workingDayDerivation, sdf.format(serviceday.getPlanDate()));
			}
		}
		// bei zahlungsrelevanten Aufträgen darf MB nur Feedbacks mit einem
		// Datum nach dem letzten Zahlungslauf erfassen.
		if (service.isPayment() && "ROLE_MB".equals(Application.getUserRole())) {
			// Finds the latest active_to of non-deleted payments for the organisation of this
			// service's client. The real date must lie strictly after it, since an equal value
			// also rejects. An unparsable value skips the check.
			String maxPaymentActiveTo = Database.rawQueryFirstValue("SELECT MAX(p.active_to) " + "FROM service s JOIN client c " + "  ON s.client_id = c.id " + "JOIN payment p "
					+ "  ON p.organisation_id = c.organisation_id " + " AND p.deleted = 0 " + "WHERE s.id = " + service.getId());

			if (maxPaymentActiveTo != null) {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
				try {
					Date max = sdf.parse(maxPaymentActiveTo);
					if (max.compareTo(date) >= 0) {
						return getActivity().getString(R.string.feedback_not_possible_explaination);
					}
				} catch (ParseException e) {
				}
			}
		}
		Person person = Dao.read(serviceday.getPersonId(), Person.class);
		if (realTimeFrom != null && realTimeTo != null) {
			// The end may run up to one day past the person's activeTo, which lets an activeTo
			// stored at midnight cover that whole day.
			if (realTimeFrom.before(person.getActiveFrom()) || realTimeTo.after(new DateTime(person.getActiveTo()).add(DateTimeUnits.DAY, 1).getDate())) {
				return getActivity().getString(R.string.feedback_only_at_person_timeframe);
			}
			if (service.isPayment() && realTimeTo.after(new Date()) || date.after(new Date())) {
				return getActivity().getString(R.string.no_feedbacks_for_future);
			}

			// Start before end is enforced only when the start picker exists and is visible.
			// Derived slots are not checked here, so the zero-length NOK slot from loadValues
			// passes.
			if (timeFromPicker != null) {
				if (timeFromPicker.getVisibility() == View.VISIBLE) {
					if (realTimeTo.after(realTimeFrom) == false) {
						return getActivity().getString(R.string.time_from_befor_time_to);
					}
				}
			}

		}

		/** no feedback on a day with a confirmed absence **/
		if (realTimeFrom != null) {
			// The absence query takes the day of realTimeFrom as a timestamp and matches any
			// confirmed, non-deleted absence whose active range includes it.
			String[] priari = new String[] { sdf.format(new DateTime(realTimeFrom).truncateTime().getDate()) };
			Absence absence = Dao.readObject(Absence.class,
					"SELECT * FROM absence WHERE ? BETWEEN active_from AND active_to AND deleted = 0 AND confirmed = 1 ", priari);

			if (absence != null) {
				return getActivity().getString(R.string.no_feedback_if_absent);
			}
		}

		/**
		 * check if there is already one serviceday_time in the range between
		 * TimeFrom and TimeTo - with a special case for non payment mission
		 * types (there the own serviceday is not considered)
		 **/
		if (realTimeFrom != null && realTimeTo != null) {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
			// The half-open test, time_from < new end and time_to > new start, counts touching
			// ranges such as 08:00–09:00 and 09:00–10:00 as no overlap. The record itself is
			// always excluded. For payment services "-1" is passed, so times of this same
			// serviceday are compared as well. For other services that serviceday's rows are
			// skipped, since they are deleted below anyway.
			String[] priari = new String[] { sdf.format(realTimeTo), sdf.format(realTimeFrom),
					"" + servicedayTime.getId(), service.isPayment() ? "-1" : "" + serviceday.getId() };
			ServicedayTime overlappingServicedayTime = Dao.readObject(ServicedayTime.class,
					"SELECT *  " + "FROM  serviceday_time sdt  " + "WHERE sdt.deleted = 0 "
							+ "   AND sdt.time_from < ? "
							+ "   AND sdt.time_to > ? "
							+ "   AND sdt.id != ? " // != itself
							+ "	AND sdt.serviceday_id != ? " // particularly
																// for !payment
					,
					priari);

			if (overlappingServicedayTime != null) {
				return getActivity().getString(R.string.overlapping_serviceday_time, overlappingServicedayTime.toString());
			}

			// no serviceday time may end after the day following the very
			// first serviceday time entry of this serviceday, so that
			// re-edit is still possible
			String minTimeFrom = Database.rawQueryFirstValue("SELECT MIN(sdt.time_from) " + " FROM  serviceday_time sdt  " + "WHERE sdt.deleted = 0 "
							+ "	AND sdt.serviceday_id = ? ", serviceday.getId() + "");

			if (minTimeFrom != null) {
				// The limit is the end of the day after the first recorded start. If the earliest
				// time_from falls on day D at 14:00, the limit is day D+1 at 23:59, and any end
				// after that is rejected with the limit in the message.
				DateTime midnightToday = DateTime.parse(minTimeFrom).truncateTime().add(DateTimeUnits.DAY, 2).add(DateTimeUnits.MINUTE, -1);
				if (realTimeTo.after(midnightToday.getDate())) {
					String errorMessage = getActivity().getString(R.string.no_serviceday_time_after, "" + sdf2.format(midnightToday.getDate()));

					return errorMessage;
				}
			}
		}

		DateTime realDateTime_ = new DateTime(date).truncateTime();
		DateTime now_ = new DateTime().truncateTime();

		long diffInDays = 0;
		// The day difference is always taken from the earlier to the later day, so the 90-day
		// limit applies both to past and to future dates.
		if (realDateTime_.compareTo(now_) < 0) {
			diffInDays = realDateTime_.getPeriodTo(now_).getChanges(DateTimeUnits.DAY);
		} else {
			diffInDays = now_.getPeriodTo(realDateTime_).getChanges(DateTimeUnits.DAY);
		}
		if (diffInDays > 90) {
			return getActivity().getString(R.string.date_deviates_more_than_90_days);
		}

		Date assignmentFrom = missionAssignment != null ? missionAssignment.getActiveFrom() : flexMissionAssignment.getActiveFrom();
		Date assignmentTo = missionAssignment != null ? missionAssignment.getActiveTo() : flexMissionAssignment.getActiveTo();
		// Only a date that differs from the plan date must stay within the assignment's active
		// range, and only for missions with a positive interval.
		if (realDateTime_.equals(new DateTime(serviceday.getPlanDate()).truncateTime()) == false) {
			if (missionInterval > 0) {
				DateTime assignmentDateTimeFrom = new DateTime(assignmentFrom).truncateTime();
				DateTime assignmentDateTimeTo = new DateTime(assignmentTo).truncateTime();
				if (realDateTime_.before(assignmentDateTimeFrom) || realDateTime_.after(assignmentDateTimeTo)) {
					return getActivity().getString(R.string.date_deviates_assignment);
				}
			}
		}

		/** SAVE **/
		servicedayTime.setTimeFrom(realTimeFrom);
		servicedayTime.setTimeTo(realTimeTo);

		servicedayTime.setReportedStamp(new Date());
		servicedayTime.setReportedVia("Android");

		// Wegen Überlappung müssen die alten ServicedayTimes gelöscht werden.
		// delete all servicedayTimes but save the new one if type = NonPayment
		// OR
		// (type == Payment
		// AND ServicedayTime NoSuccess = OK (1)
		// AND this serviceday is no success)
		if ( // Answer OK / NOK
				service.isPayment() == false || (service.isPayment() && service.getServicedayTimeNoSuccess() == 1 && serviceday.getSuccess() == 0)) {
			// *** Remove/Delete all other feedbacks

			// get all serviceday times except the new saved servicedaytime
			for (ServicedayTime servicedayTime : ServicedayTime.read(serviceday)) {
				if (!servicedayTime.equals(this.servicedayTime)) {
					servicedayTime.setDeleted(true);
					Dao.save(servicedayTime);
				}
			}

		}

		return null;
	}

	/**
	 * copies the date,timeFrom and timeTo into the servicedayTime
	 * 
	 * @param target
	 *            the view that lost focus, or null to load all values
	 * @return false if no valid data has been entered otherwise true
	 */
	public boolean loadValues(View target) {
		// A null target loads everything, while the datePicker as target derives a slot only in
		// the branch below. A time picker as target reaches only the date presence check, because
		// the picker reads are guarded by target == null.
		if (target == null || target == datePicker) {
			Date d = datePicker.getDate();
			if (d == null) {
				Toast.makeText(getActivity(), R.string.enter_date, Toast.LENGTH_SHORT).show();
				return false;
			}

			/**
			 * without time fields the time range is derived from the planning
			 * data and placed in a free time slot of the day
			 */
			if (!service.isPayment()
					|| (service.isPayment() && service.getServicedayTimeNoSuccess() == 1 && serviceday.getSuccess() == 0)) {
				d = new DateTime(d).truncateTime().getDate();

				// use planning data for the beginDate
				Date beginDate = serviceday.getPlanTimeFrom();
				Date endDate = null;

				// use planning data for the enddate
				if (beginDate != null) {
					beginDate = TimeUtil.copyTimeToDate(d, beginDate);
					endDate = new DateTime(beginDate).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration()).getDate();
				} else if (serviceday.getPlanTimeTo() != null) {
					// use planning data (planTimeTo) as base for both date/time
					Date planTimeTo = TimeUtil.copyTimeToDate(d, serviceday.getPlanTimeTo());
					beginDate = new DateTime(planTimeTo).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration() * -1).getDate();
					endDate = planTimeTo;
				} else // generate timeslot startring with 03:00, fallback
				{
					beginDate = new DateTime(d).add(DateTimeUnits.HOUR, 3).getDate();

					// MOB adjust OK when NOK is stated, means set a 'empty'
					// base time slot
					if (service.isPayment() && serviceday.getSuccess() == 0 && service.getServicedayTimeNoSuccess() == 1) {
						// A payment serviceday stated as NOK, with no planning times, gets an
						// empty slot where the start equals the end.
						endDate = beginDate;
					} else {
						endDate = new DateTime(beginDate).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration()).getDate();
					}
				}
				// find free timeslot: first before the overlapping entries,
				// then after them

				int rerun = 0;
				boolean beforeFirst = true;

				while (rerun++ < 14580) {
					SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
					// Entries of this serviceday are ignored, and ORDER BY returns the earliest
					// overlapping entry first.
					String[] priari = new String[] { sdf.format(endDate), sdf.format(beginDate), "" + serviceday.getId() };
					ServicedayTime overlappingServicedayTime = Dao.readObject(ServicedayTime.class,
							"SELECT *  " + "FROM  serviceday_time sdt  " + "WHERE sdt.deleted = 0 "
									+ "   AND sdt.time_from < ? "
									+ "   AND sdt.time_to > ? "
									+ "	AND sdt.serviceday_id != ? " // particularly
																		// for
																		// !payment
									+ " ORDER BY sdt.time_from ", priari);

					if (overlappingServicedayTime == null) {
						break;
					}

					if (beforeFirst) {
						// move the slot to end at the start of the overlapping
						// entry
						endDate = TimeUtil.copyTimeToDate(d, overlappingServicedayTime.getTimeFrom());
						beginDate = new DateTime(endDate).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration() * -1).getDate();

						if (beginDate.before(d)) {
							beforeFirst = false;

							beginDate = new DateTime(d).getDate();
							endDate = new DateTime(beginDate).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration()).getDate();

							// The counter is reset when the search switches direction, so the
							// forward pass gets its own run of iterations.
							rerun = 1;
						}
					} else {
						beginDate = TimeUtil.copyTimeToDate(d, overlappingServicedayTime.getTimeTo());
						endDate = new DateTime(beginDate).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration()).getDate();

						if (endDate.before(new DateTime(d).add(DateTimeUnits.DAY, 1).getDate())) {
							// this might be fine
						} else {
							// beginDate = beforeFirstDate
							beginDate = new DateTime(d).getDate();

							// endDate = beginDate + duration
							endDate = new DateTime(beginDate).add(DateTimeUnits.MINUTE, serviceday.getPlanDuration()).getDate();
							break;
						}
					}
				}

				servicedayTime.setTimeFrom(beginDate);
				servicedayTime.setTimeTo(endDate);
			}
		}

		if (service.isPayment() && (service.getServicedayTimeNoSuccess() == 0 || (service.getServicedayTimeNoSuccess() == 1 && serviceday.getSuccess() == 1))) {
			// For services with time fields, the day comes from the date picker and the times of
			// day from the two pickers. They are combined only on a full load, when target is
			// null.
			Date timeBase = datePicker.getDate();
			if (timeBase == null) {
				Toast.makeText(getActivity(), R.string.enter_date, Toast.LENGTH_SHORT).show();
				return false;
			}

			timeBase = new DateTime(timeBase).truncateTime().getDate();

			if (target == null) {
				Date timeFrom = TimeUtil.copyTimeToDate(timeBase, timeFromPicker.getTime());
				if (timeFrom == null) {
					Toast.makeText(getActivity(), R.string.enter_time_from, Toast.LENGTH_SHORT).show();
					return false;
				}
				servicedayTime.setTimeFrom(timeFrom);

			}
			if (target == null) {
				Date timeTo = TimeUtil.copyTimeToDate(timeBase, timeToPicker.getTime());
				if (timeTo == null) {
					Toast.makeText(getActivity(), R.string.enter_time_to, Toast.LENGTH_SHORT).show();
					return false;
				}
				servicedayTime.setTimeTo(timeTo);

			}
		}

		return true;
	}

	@Override
	public void onFocusChange(View target, boolean b) {
		// Only losing focus triggers a load, and the view that lost focus decides which values
		// loadValues reads.
		if (b == false) {
			loadValues(target);
		}
	}

	TextWatcher timeFromChanged = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// Every edit runs the focus-loss path for the start picker, which for a time picker
			// only checks that a date is present.
			onFocusChange(timeFromPicker, false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
			// fill in time to when time from is set and time to is still empty
			if (timeFromPicker.getTime() != null && !timeFromPicker.getText().toString().contains("_")) {
				if (timeToPicker.getTime() == null) {
					// The default end is the start plus the planned duration minus the minutes
					// already recorded for this serviceday. For example, a plan of 120 minutes
					// with a recorded 08:00–08:45 leaves 75 minutes, so a start of 13:00 gives an
					// end of 14:15.
					Integer planningDuration = serviceday.getPlanDuration();

					// remaining planned duration after the already recorded
					// serviceday times
					final List<ServicedayTime> servicedayTimes = ServicedayTime.read(serviceday);

					int durationSum = 0;
					if (servicedayTimes != null && servicedayTimes.size() > 0) {

						for (ServicedayTime servicedayTime : servicedayTimes) {
							if (servicedayTime.getTimeFrom() != null && servicedayTime.getTimeTo() != null) {

								long diff = servicedayTime.getTimeTo().getTime() - servicedayTime.getTimeFrom().getTime();
								durationSum += (int) (diff / 1000 / 60);
							}
						}
						planningDuration -= durationSum;

					}

					timeToPicker.setTime(new DateTime(timeFromPicker.getTime()).add(DateTimeUnits.MINUTE, planningDuration).getDate());
					updateDuration();
				}
			}
		}
	};

	/**
	 * Does nothing unless a duration picker and all date and time values are present. It writes
	 * the difference in minutes of day between end and start, only when it is positive, so ranges
	 * that pass midnight are not shown.
	 */
	protected void updateDuration() {
		if (durationPicker == null || datePicker == null || datePicker.getDate() == null)
			return;
		if (timeFromPicker == null || timeFromPicker.getTime() == null)
			return;
		if (timeToPicker == null || timeToPicker.getTime() == null)
			return;

		Date date = new DateTime(datePicker.getDate()).truncateTime().getDate();
		Date timeFrom = TimeUtil.copyTimeToDate(date, timeFromPicker.getTime());
		Date timeTo = TimeUtil.copyTimeToDate(date, timeToPicker.getTime());

		int minutes = TimeUtil.getMinuteOfDay(timeTo) - TimeUtil.getMinuteOfDay(timeFrom);
		if (minutes > 0) {
			durationPicker.setTime(TimeUtil.getDateFromMinutes(minutes));
		}
	}

	TextWatcher timeToChanged = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			onFocusChange(timeToPicker, false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		public void afterTextChanged(Editable s) {
		}
	};

	@Override
	public boolean producesAnAnswer() {
		return false;
	}
}
