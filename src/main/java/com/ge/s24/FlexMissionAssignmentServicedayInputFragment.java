/*
 * Lets the user pick a day for a visit under one flex mission assignment and saves it as a new
 * serviceday. The assignment arrives serialized in the arguments from newInstance, and its flex
 * mission is loaded from it in onCreate. The save action in the options menu runs validate, which
 * shows the first failing rule as a toast, or, when all rules pass, writes the serviceday and its
 * status and closes the activity.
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
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Absence;
import com.ge.s24.domain.FlexMission;
import com.ge.s24.domain.FlexMissionAssignment;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.util.DateUtils;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.widgets.DatePickerView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;


public class FlexMissionAssignmentServicedayInputFragment extends Fragment {


	private FlexMissionAssignment flexMissionAssignment;
	private FlexMission flexMission;
	private MenuItem saveItem;
	private Toast toast;
	private DatePickerView datePicker;

	public static Fragment newInstance(FlexMissionAssignment flexMissionAssignment) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("flexMissionAssignment", flexMissionAssignment);
		FlexMissionAssignmentServicedayInputFragment fragment = new FlexMissionAssignmentServicedayInputFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		// Relies on the arguments that newInstance sets; a fragment built another way has no
		// bundle here.
		flexMissionAssignment = (FlexMissionAssignment) bundle.get("flexMissionAssignment");
		flexMission = Dao.read(flexMissionAssignment.getFlexMissionId(), FlexMission.class);
		setHasOptionsMenu(true);
	}



	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.flex_serviceday_plan_date_input, container, false);
		datePicker = (DatePickerView) view.findViewById(R.id.date);
		datePicker.setDateFormat(McApplication.getAppContext().getString(R.string.date_format).toLowerCase(Locale.GERMAN));
		// Defaults to the current day.
		datePicker.setDate(new Date());
		return view;
	}


	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		saveItem = menu.add(getString(R.string.save));
		saveItem.setIcon(R.drawable.ic_action_ok);
		saveItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Compared by identity with the item created in onCreateOptionsMenu, which has no resource
		// id.
		if (item == saveItem) {
			String errorMessage = validate();

			// Cancels the previous message so repeated taps do not queue toasts.
			if (toast != null) {
				toast.cancel();
			}
			if (errorMessage != null) {
				toast = Toast.makeText(getActivity(), errorMessage, Toast.LENGTH_LONG);
				toast.show();
			}
			else {
				createServiceday();
			}
			return true;
		}
		return super.onOptionsItemSelected(item);
	}


	/**
	 * Checks run in order and the first failure's message is returned; null means the date may be
	 * saved. The order is: a date is chosen, it is not before today, it lies in the assignment's
	 * active range, it has no confirmed absence, and no other serviceday of this assignment falls
	 * too close.
	 */
	public String validate() {
		if (datePicker.getDate() == null) { return getString(R.string.choose_date); } 
		else {
			// Compared with midnight of today, so any time today still passes.
			if(datePicker.getDate().before(new DateTime().truncateTime().getDate())){
				return getString(R.string.no_visit_for_past);
			}
			
			Date planDate = new DateTime(datePicker.getDate()).truncateTime().getDate();
			// Both range ends count as inside, since only a date strictly before or after them
			// fails.
			if(planDate.before(flexMissionAssignment.getActiveFrom()) || planDate.after(flexMissionAssignment.getActiveTo())){
				return getString(R.string.error_plan_date_assignment);
			}
			
			String sql =
			"SELECT * "+
			"FROM absence "+
			"WHERE ? BETWEEN active_from AND active_to "+
			"AND deleted = 0 "+
			"AND confirmed = 1 ";

			// planDate is truncated, so the bound string always ends in 00:00:00.
			SimpleDateFormat mysqlDateTimeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
			String planDateSQL = mysqlDateTimeFormat.format(planDate);
			Absence tempAbsence = Dao.readObject(Absence.class, sql, new String[] { planDateSQL });
			if (tempAbsence != null){
				return getActivity().getString(R.string.fast_mission_absent);
			}


			// The window reaches minDays working days each way, counted over the mission's working
			// days by DateUtils. With minDays 2, a serviceday planned or done within two working
			// days before or after the chosen day blocks it.
			Date minPlanDateMin = DateUtils.getWorkDayWithDiff(planDate, -flexMission.getMinDays(), flexMission.getWorkingDays());
			Date minPlanDateMax = DateUtils.getWorkDayWithDiff(planDate, flexMission.getMinDays(), flexMission.getWorkingDays());

			sql = " SELECT * "+
					" FROM serviceday sd "+
					" WHERE sd.flex_mission_assignment_id =  ? "+
					" AND ("+
					"	    (sd.plan_date >= ?"+
					"  	 AND sd.plan_date <= ?) "+
					" OR (sd.real_date >= ?"+
					" 	   AND sd.real_date <= ?)"+
					" 	  )"+
					" AND sd.deleted = 0";
			Serviceday serviceday = Dao.readObject(Serviceday.class, sql, new String[] {
					flexMissionAssignment.getId()+"", 
					mysqlDateTimeFormat.format(minPlanDateMin),
					mysqlDateTimeFormat.format(minPlanDateMax),
					mysqlDateTimeFormat.format(minPlanDateMin),
					mysqlDateTimeFormat.format(minPlanDateMax) });

			if(serviceday != null){
				SimpleDateFormat outFormat = new SimpleDateFormat(getActivity().getString(R.string.date_format),Locale.GERMANY);
				// Shows the real date of the clashing serviceday when it has one, and otherwise
				// its plan date.
				return getString(R.string.error_existing_serviceday, flexMission.getMinDays()+"", outFormat.format(serviceday.getRealDate() != null ? serviceday.getRealDate() : serviceday.getPlanDate()));
			}

		}
		return null;
	}	




	@Override
	public void onResume() {
		super.onResume();
	}

	private void createServiceday() {
		Date planDate = new DateTime(datePicker.getDate()).truncateTime().getDate();

		Serviceday serviceday = new Serviceday();
		serviceday.setFlexMissionAssignmentId(flexMissionAssignment.getId());
		serviceday.setServiceId(flexMission.getServiceId());
		serviceday.setPlaceId(flexMission.getPlaceId());
		serviceday.setPersonId(flexMissionAssignment.getPersonId());
		serviceday.setPlanDate(planDate);
		serviceday.setOriginalPlanDate(planDate);
		serviceday.setPlanDuration(flexMissionAssignment.getPlanDuration());
		serviceday.setSuccess(1);

		SQLiteDatabase database = Database.getDatabase();
		// The serviceday and its CREATED status are saved together. If anything throws before
		// setTransactionSuccessful, endTransaction in the finally block rolls both back.
		database.beginTransaction();
		try {
			Dao.save(serviceday);

			ServicedayStatus status =   ServicedayDao.getServicedayStatus(serviceday);
			status.setStatus(ServicedayStatus.STATUS.CREATED.name());
			Dao.save(status);
			database.setTransactionSuccessful();
		}
		finally {
			database.endTransaction();
		}
		// Closes the whole activity and returns to its caller, not to the assignment list.
		getActivity().finish();
	}	

}
