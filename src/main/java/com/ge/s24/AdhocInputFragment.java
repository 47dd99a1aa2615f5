/*
 * Final step of the ad hoc flow: it collects a date, start and end time and a comment, then writes
 * one planned mission per chosen service. Place and services arrive through the argument bundle
 * built by newInstance. The save menu item runs validate, which reports its first error as a
 * toast, and createAdhocMissions runs only when validate returns null. Each mission is saved with
 * its weekday row, assignment, assignment weekday, service day and status in one database
 * transaction, and the hosting activity is finished afterwards.
 */
package com.ge.s24;

import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;
import androidx.fragment.app.Fragment;

import com.ge.s24.businessLogic.CheckPersonLimit;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.MissionAssignment;
import com.ge.s24.domain.MissionAssignmentDay;
import com.ge.s24.domain.MissionDay;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.PlaceOrga;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.domain.Users;
import com.ge.s24.util.DayOfWeek;
import com.ge.s24.util.TimeUtil;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.widgets.AbstractDateTimeEditText;
import com.mc.framework.widgets.DatePickerView;
import com.mc.framework.widgets.TimePickerView;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class AdhocInputFragment extends Fragment implements AbstractDateTimeEditText.OnDateTimeChangedListener {

	private List<Service> services;
	private PlaceOrga placeOrga;
	/**
	 * Last toast shown, kept so that a new validation message cancels the old one instead of
	 * queueing behind it.
	 */
	private Toast toast;
	private EditText comment;
	private DatePickerView datePicker;
	private TimePickerView timeFromPicker;
	private TimePickerView timeToPicker;

	public static Fragment newInstance(PlaceOrga placeOrga, List<Service> services) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("placeOrga", placeOrga);
		bundle.putSerializable("services", (Serializable) services);
		Fragment fragment = new AdhocInputFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		services = (List<Service>) getArguments().getSerializable("services");
		placeOrga = (PlaceOrga) getArguments().get("placeOrga");
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		LayoutInflater fragmentInflater = LayoutInflater.from(new ContextThemeWrapper(getActivity(), R.style.DialogActivityNeo));
		View rootView = fragmentInflater.inflate(R.layout.adhoc_input, container, false);

		datePicker = (DatePickerView) rootView.findViewById(R.id.date);
		datePicker.setDateFormat(McApplication.getAppContext().getString(R.string.date_format).toLowerCase(Locale.GERMAN));
		timeFromPicker = (TimePickerView) rootView.findViewById(R.id.timeFrom);
		// Only the start picker has a listener, so changing it recomputes the end time, while
		// edits to the end picker stay as typed.
		timeFromPicker.setOnDateTimeChangedListener(this);
		timeToPicker = (TimePickerView) rootView.findViewById(R.id.timeTo);
		comment = (EditText) rootView.findViewById(R.id.comment);

		datePicker.setDate(new Date());
		timeFromPicker.setTime(new Date());
		// The end time starts as the start time plus the sum of every service's default duration.
		setTimeToPickerValue(timeFromPicker.getTime());

		// With several services the end time is derived rather than chosen, because
		// createAdhocMissions then chains the services by their default durations and never reads
		// the end picker.
		if (services.size() > 1) {
			timeToPicker.setEnabled(false);
		}

		return rootView;
	}

	/**
	 * Added without an id, so onOptionsItemSelected recognises the save entry by comparing this
	 * reference.
	 */
	private MenuItem saveItem;

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater) {
		super.onCreateOptionsMenu(menu, menuInflater);
		saveItem = menu.add(getString(R.string.save));
		saveItem.setIcon(R.drawable.ic_action_ok);
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		if (item == saveItem) {

			String message = validate();
			if (toast != null) {
				toast.cancel();
			}
			if (message != null) {
				toast = Toast.makeText(getActivity(), message, Toast.LENGTH_LONG);
				toast.show();
				return true;
			}

			createAdhocMissions();
			return true;
		} else {
			return super.onOptionsItemSelected(item);
		}
	}

	@Override
	public void onDateTimeChanged(DateTime dateTime) {
		// An invalid or partly typed start time leaves the end time untouched.
		if (timeFromPicker.isValid()) {
			setTimeToPickerValue(timeFromPicker.getTime());
		}
	}

	/**
	 * Returns the first failing rule as a user message, or null when saving may go ahead. The
	 * checks run in this order: date present and not before today; times present with start
	 * strictly before end, but only while the start picker is visible; date at most two months
	 * ahead; no existing mission for the place organisation and services on that day; a suitable
	 * user; and the person limit check.
	 */
	public String validate() {
		if (datePicker.getDate() == null) {
			return getString(R.string.choose_date);
		}
		// Midnight today, so any time on the current day still counts as not in the past.
		Date today = new DateTime().truncateTime().getDate();
		if (datePicker.getDate().before(today)) {
			return getString(R.string.no_visit_for_past);
		}
		if (timeFromPicker.getVisibility() == View.VISIBLE) {
			if (timeFromPicker.getTime() == null) {
				return getString(R.string.choose_time_from);
			}
			if (timeToPicker.getTime() == null) {
				return getString(R.string.choose_time_to);
			}
			if (!timeFromPicker.getTime().before(timeToPicker.getTime())) {
				return getString(R.string.time_from_before_time_to);
			}
		}

		Date dateTo = new DateTime(datePicker.getDate()).truncateTime().getDate();
		// The limit is measured from the current time, not midnight: at 10:00 today, a day exactly
		// two months ahead truncates to 00:00 and passes, while the following day fails.
		Date dateFuture = new DateTime().add(DateTimeUnits.MONTH, 2).getDate();
		if (dateTo.after(dateFuture)) {
			return getString(R.string.plan_date_to_far_in_future);
		}

		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

		// numeric ids only, so they can be placed into the IN list directly
		String service_ids = "";
		for (Service service : services) {
			if (service_ids.length() > 0) {
				service_ids += ",";
			}
			service_ids += service.getId();
		}
		// A mission for any listed service, on any non-deleted place of this place organisation,
		// whose active range covers the chosen day at midnight, blocks saving.
		String sql = "SELECT m.id " + "FROM mission m " + "JOIN place p on m.place_id = p.id AND p.place_orga_id = ? AND p.deleted = 0 " + "WHERE ? BETWEEN m.active_from AND m.active_to "
				+ "  AND m.service_id IN ( " + service_ids + " ) " + "  AND m.deleted = 0 ";

		String idAlreadyExist = Database.rawQueryFirstValue(sql, "" + placeOrga.getId(), datetimeFormat.format(dateTo));

		if (idAlreadyExist != null) {
			return getString(R.string.double_adhoc_mission);
		}

		Users user = getSuitableUser();

		if (user == null) {
			return getString(R.string.no_valid_person_record);
		}

		// The duration is in minutes within one day, for example 09:30 to 11:00 gives 660 − 570 =
		// 90.
		Date timeFrom = TimeUtil.copyTimeToDate(dateTo, timeFromPicker.getTime());
		Date timeTo = TimeUtil.copyTimeToDate(dateTo, timeToPicker.getTime());

		int duration = TimeUtil.getMinuteOfDay(timeTo) - TimeUtil.getMinuteOfDay(timeFrom);

		// The limit check is given the whole span from start to end, even when several services
		// will later be split into separate missions.
		String checkErrorMsg = CheckPersonLimit.check(dateTo, user.getPersonId(), duration);
		if (checkErrorMsg != null) {
			return checkErrorMsg;
		}

		return null;
	}

	/**
	 * Adds each service's default duration in minutes to the given time, for example 08:00 with
	 * services of 30 and 45 minutes gives 09:15; with no services the time stays unchanged.
	 */
	private void setTimeToPickerValue(Date date) {
		DateTime dateTo = new DateTime(date);
		for (Service service : services) {
			dateTo = dateTo.add(DateTimeUnits.MINUTE, service.getDefaultDuration());
		}
		timeToPicker.setTime(dateTo.getDate());
	}

	private void createAdhocMissions() {

		Users user = getSuitableUser();
		Date fromTime = timeFromPicker.getDate();
		if (services.size() == 1) {

			// A single service uses the end time from the picker, which the user may have edited.
			createAdhocMission(getPlace(services.get(0)), services.get(0), user, timeFromPicker.getDate(), timeToPicker.getDate());
		} else {
			// several services are planned back to back, each with its default duration
			for (Service service : services) {
				// Each mission starts where the previous one ended, for example from 08:00 with 30
				// and 45 minutes this gives 08:00–08:30 and then 08:30–09:15.
				Date toTime = new DateTime(fromTime).add(DateTimeUnits.MINUTE, service.getDefaultDuration()).getDate();
				createAdhocMission(getPlace(service), service, user, fromTime, toTime);
				fromTime = toTime;
			}
		}
	}

	/**
	 * The place organisation's non-deleted place for the service's client, with the highest id
	 * first when there are several.
	 */
	private Place getPlace(Service service) {
		String[] params = { "" + placeOrga.getId(), "" + service.getClientId() };
		return Dao.readObject(Place.class, "SELECT * FROM place WHERE place_orga_id = ? AND client_id = ? AND deleted = 0 ORDER BY id DESC ", params);
	}

	/**
	 * Builds the mission, its weekday row, the assignment to the user's person, the assignment
	 * weekday and the service day, each limited to the single chosen day, with the picker times
	 * moved onto that day.
	 */
	private void createAdhocMission(Place place, Service service, Users user, Date fromTime, Date toTime) {

		Date day = new DateTime(datePicker.getDate()).truncateTime().getDate();
		DayOfWeek dayOfWeek = DayOfWeek.get(day);
		Date timeFrom = TimeUtil.copyTimeToDate(day, fromTime);
		Date timeTo = TimeUtil.copyTimeToDate(day, toTime);

		int duration = TimeUtil.getMinuteOfDay(timeTo) - TimeUtil.getMinuteOfDay(timeFrom);

		Mission mission = new Mission();
		mission.setId(Dao.getUniqueId());
		mission.setPlaceId(place.getId());
		mission.setServiceId(service.getId());
		mission.setUsersIdCreatedBy(user.getId());
		mission.setMissionNumber(-1l);
		mission.setActiveFrom(day);
		mission.setActiveTo(day);
		mission.setInterval(0);
		mission.setPlanned(1);
		mission.setInfo(comment.getText().toString());

		MissionDay missionDay = new MissionDay();
		missionDay.setMissionId(mission.getId());
		missionDay.setDayofweek(dayOfWeek.getNum());
		missionDay.setTimeFrom(timeFrom);
		missionDay.setTimeTo(timeTo);
		missionDay.setPlanDuration(duration);
		missionDay.setActiveFrom(day);
		missionDay.setActiveTo(day);

		MissionAssignment ma = new MissionAssignment();
		ma.setId(Dao.getUniqueId());
		ma.setMissionId(mission.getId());
		ma.setPersonId(user.getPersonId());
		ma.setPaymentType("fix");
		ma.setPaymentValue(0.0f);
		ma.setActiveFrom(day);
		ma.setActiveTo(day);
		ma.setPersonRecognized(1);

		MissionAssignmentDay assignmentDay = new MissionAssignmentDay();
		assignmentDay.setMissionAssignmentId(ma.getId());
		assignmentDay.setDayofweek(missionDay.getDayofweek());
		assignmentDay.setPlanDuration(missionDay.getPlanDuration());

		Serviceday serviceday = new Serviceday();
		serviceday.setMissionAssignmentId(ma.getId());
		serviceday.setServiceId(service.getId());
		serviceday.setPlaceId(place.getId());
		serviceday.setPersonId(ma.getPersonId());
		serviceday.setPlanDate(day);
		serviceday.setOriginalPlanDate(day);
		serviceday.setPlanDuration(assignmentDay.getPlanDuration());
		serviceday.setPlanTimeFrom(timeFrom);
		serviceday.setPlanTimeTo(timeTo);
		serviceday.setSuccess(1);

		SQLiteDatabase database = Database.getDatabase();
		// The transaction makes all saves land together: an exception before
		// setTransactionSuccessful rolls every row back, and the finally block always ends the
		// transaction.
		database.beginTransaction();
		try {
			Dao.save(mission);
			Dao.save(missionDay);
			Dao.save(ma);
			Dao.save(assignmentDay);
			
			Dao.save(serviceday);

			// The status row belongs to the service day just saved, so it must be read after that
			// save and is marked CREATED.
			ServicedayStatus servicedayStatus = ServicedayDao.getServicedayStatus(serviceday);
			servicedayStatus.setStatus(ServicedayStatus.STATUS.CREATED.name());
			Dao.save(servicedayStatus);

			database.setTransactionSuccessful();
		} finally {
			database.endTransaction();
		}

		// Leaves the whole ad hoc flow once the rows are stored.
		getActivity().finish();
	}

	/**
	 * Picks the user to plan for according to the login role. ROLE_AM and ROLE_RM get the place
	 * organisation's users_id_am or users_id_rm user, if that user is among
	 * Application.getUsersIds or has a substitute entry covering today. ROLE_MB gets a user of the
	 * first service's client organisation who is active on the chosen date. Any other role yields
	 * null, which validate reports as having no valid person record.
	 */
	public Users getSuitableUser() {

		SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

		if("ROLE_AM".equals(Application.getUserRole()) || "ROLE_RM".equals(Application.getUserRole())) {
			String usersIds = Application.getUsersIds();

			long placeOrgaId = placeOrga.getId();
			return Dao.readObject(Users.class, "SELECT  u.*  " +
					"FROM place_orga po " +
					"JOIN users u   ON (po.users_id_am = u.id \t\tOR po.users_id_rm = u.id\t)   AND u.deleted = 0   AND ( \t\t\t" +
					"u.id IN (" + usersIds + ") \t\tOR EXISTS ( \t\t\tSELECT id \t\t\tFROM users_substitute us \t\t\tWHERE us.absent_users_id = u.id \t\t\t  AND date('now')||' 00:00:00' BETWEEN us.active_from  AND us.active_to \t\t\t  AND us.deleted = 0 \t\t\t) \t) " + "WHERE po.id = " + placeOrgaId);
		} else if("ROLE_MB".equals(Application.getUserRole())) {
			String sql = "SELECT u.* FROM service s JOIN client c   ON s.client_id = c.id" +
					" JOIN users u   ON c.organisation_id = u.organisation_id "  +
					" AND u.deleted = 0   AND ? BETWEEN u.active_from AND u.active_to" +
					" WHERE s.id = " + services.get(0).getId() + " ";

			// The chosen date is formatted like the stored timestamps so the BETWEEN comparison on
			// the active range works as text.
			String[] params = new String[] { datetimeFormat.format(datePicker.getDate()) };
			return Dao.readObject(Users.class, sql, params);
		}

		return null;
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}

}
