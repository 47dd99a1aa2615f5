/*
 * Lets a person take on an unassigned mission for a chosen date. It adds a confirmation checkbox
 * and a date picker under the view the parent handler builds. When the user accepts, it checks the
 * choice and then writes a mission assignment, its weekday row and a planned service day. onCreate
 * loads the mission, its service, its client and its weekday row, and the accept button runs
 * goNext, save(true), validate and acceptFastMission in that order. validate stores the plan date
 * and the matching person in fields, and acceptFastMission reads them. The saved status row is
 * marked CREATED and a synchronisation run is started.
 */
package com.ge.s24.feedback;

import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.view.ContextThemeWrapper;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.businessLogic.CheckPersonLimit;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Absence;
import com.ge.s24.domain.Client;
import com.ge.s24.domain.Contract;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.MissionAssignment;
import com.ge.s24.domain.MissionAssignmentDay;
import com.ge.s24.domain.MissionDay;
import com.ge.s24.domain.Person;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.questionaire.serviceday.BriefingHandler;
import com.mc.framework.util.Compare;
import com.mc.framework.McApplication;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.date.TimePeriod;
import com.mc.framework.date.Weekday;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.util.Density;
import com.mc.framework.util.ExceptionHandler;
import com.mc.framework.widgets.DatePickerView;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FastMissionFragment extends BriefingHandler {

    /**
     * Created in onCreateView and read by validate and getPerson, so both need the view to exist
     * first.
     */
    private DatePickerView datePickerView;
    /**
     * The mission's undeleted weekday row, loaded in onCreate, or null if there is none; save
     * rejects the null case before anything reads it.
     */
    private MissionDay missionDay;
    private Service service;
    private Client client;
    private Mission mission;
    private CheckBox checkBox;
    /**
     * Set only by getPerson during validate, and read by acceptFastMission; it is null when no
     * person in the organisation is active on the chosen date.
     */
    private Person person;
    /**
     * The chosen date with its time cut off, set by validate and written to the service day as its
     * plan date.
     */
    private Date planDate;


    /**
     * Only "mission" is read back in this class (in onCreate); the other entries go into the same
     * arguments bundle for the parent handler.
     */
    public static FastMissionFragment newInstance(Mission mission, Questionaire questionaire) {
        FastMissionFragment fragment = new FastMissionFragment();
        Bundle b = new Bundle();
        b.putSerializable("mission", mission);
        b.putSerializable("missionInfo", mission.getInfo());
        b.putSerializable("questionaire", questionaire);
        b.putSerializable("nextQuestion", null);
        fragment.setArguments(b);
        return fragment;
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // backButton and nextButton are inherited fields, and both items use id 0, so
        // onOptionsItemSelected tells them apart by object reference and not by id.
        backButton = menu.add(0, 0, 0, R.string.close);
        backButton.setIcon(R.drawable.ic_action_navigation_previous_item);
        backButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

        // Order 100 against 0 places accept after close in the action bar.
        nextButton = menu.add(0, 0, 100, R.string.accept);
        nextButton.setIcon(R.drawable.ic_action_ok);
        nextButton.setShowAsAction(MenuItem.SHOW_AS_ACTION_WITH_TEXT | MenuItem.SHOW_AS_ACTION_ALWAYS);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {


        // Relies on the parent view being a ViewGroup whose first child is a LinearLayout; any
        // other layout fails the casts with a ClassCastException.
        View view = super.onCreateView(inflater, container, savedInstanceState);

        ViewGroup v = (ViewGroup) view;
        LinearLayout ll = (LinearLayout) v.getChildAt(0);

        // Separator hinzufügen
        View separator1 = new View(getActivity());
        separator1.setBackgroundColor(Color.parseColor("#cccccc"));
        LinearLayout.LayoutParams separatorLayout =
                new LinearLayout.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, Density.dpToPx(1));
        separatorLayout.setMargins(Density.dpToPx(10), Density.dpToPx(10), Density.dpToPx(10), Density.dpToPx(10));
        separator1.setLayoutParams(separatorLayout);
        ll.addView(separator1);

        // validate rejects the accept until this box is ticked.
        checkBox = new CheckBox(getActivity());
        checkBox.setText(R.string.i_want_to_do_the_fast_mission);
        ll.addView(checkBox);

        TextView label = new TextView(getActivity());
        label.setText(R.string.i_will_do_fast_mission_at);
        label.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        ll.addView(label);


        // DatePicker mit hellem AppCompat-Theme
        ContextThemeWrapper context = new ContextThemeWrapper(getActivity(), R.style.Base_Theme_AppCompat_Light);
        datePickerView = new DatePickerView(context);
        // The app's date format string is lowercased with German locale rules before being handed
        // to the picker.
        datePickerView.setDateFormat(McApplication.getAppContext().getString(R.string.date_format).toLowerCase(Locale.GERMAN));
        // Defaults to today, so validate never sees a null date unless the picker clears it.
        datePickerView.setDate(new Date());
        ll.addView(datePickerView);

        return view;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle b = getArguments();
        mission = (Mission) b.getSerializable("mission");
        // The service is read from the mission and the client from the service; getPerson later
        // needs the client's organisation id.
        service = Dao.read(mission.getServiceId(), Service.class);
        client = Dao.read(service.getClientId(), Client.class);

        // Can yield null when the mission has no undeleted weekday row; save checks for that
        // before validate runs.
        missionDay = Dao.readObject(MissionDay.class, "" +
                "SELECT * " +
                "FROM mission_day " +
                "WHERE mission_id = ? " +
                "  AND deleted = 0", "" + mission.getId());
    }

    @Override
    public boolean save(boolean validate) {
        // With validate false nothing is written and the result is always false.
        if (validate) {
            if (missionDay == null) {
                // Logs the missing weekday row to the error file, then shows a generic message
                // instead of failing later in validate or acceptFastMission.
                ExceptionHandler.writeErrorFile(new RuntimeException("Nullpointer Exception because mission Day iss null, for mission_id " + mission.getId()));
                Toast.makeText(getActivity(), R.string.fast_mission_bug_messge, Toast.LENGTH_LONG).show();
                return false;
            }
            // validate returns null on success and, as a side effect, sets planDate and person,
            // which acceptFastMission needs.
            String error = validate();
            if (error == null) {
                acceptFastMission();
                return true;
            } else if (validate) {
                Toast.makeText(getActivity(), error, Toast.LENGTH_LONG).show();
            }
            return false;

        } else {
            // ohne Validierung wird nicht gespeichert
            return false;
        }
    }

    private void getPerson() {
        // With no date the method leaves person unchanged instead of clearing it.
        if (datePickerView == null || datePickerView.getDate() == null) {
            return;
        }
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        // Picks a person of the client's organisation whose active range contains the picker's
        // date, comparing dates as formatted text.
        person = Dao.readObject(Person.class, "" +
                "SELECT p.* " +
                "FROM person p " +
                "JOIN person_global pg ON p.person_global_id = pg.id AND pg.deleted = 0" +
                " WHERE p.organisation_id = ? " +
                " AND ? BETWEEN p.active_from AND p.active_to" +
                "   AND p.deleted = 0 " +
                "", "" + client.getOrganisationId(), sdf.format(datePickerView.getDate()));
    }

    private void acceptFastMission() {
        MissionAssignment missionAssignment = new MissionAssignment();
        missionAssignment.setId(Dao.getUniqueId());


        // The assignment starts at the later of the two starts and ends at the earlier of the two
        // ends, so it covers only the part of the range where both the mission and the person are
        // active.
        Date startDate = Compare.max(mission.getActiveFrom(), person.getActiveFrom());
        Date endDate = Compare.min(mission.getActiveTo(), person.getActiveTo());
        missionAssignment.setActiveFrom(startDate);
        missionAssignment.setActiveTo(endDate);
        missionAssignment.setMissionId(mission.getId());
        missionAssignment.setPersonId(person.getId());

        // korrekt Zeiten bestimmen
        Date correctBegin = getMissionCorrectBegin(missionAssignment);
        if (correctBegin != null) {
            missionAssignment.setActiveFrom(correctBegin);
        }
        Date correctEnd = getMissionCorrectEnd(missionAssignment);
        if (correctEnd != null) {
            missionAssignment.setActiveTo(correctEnd);
        }

        // Payment info setzen
        if (isFixedWage(person, missionAssignment.getActiveFrom(), missionAssignment.getActiveTo())) {
            missionAssignment.setPaymentType("fix");
            missionAssignment.setPaymentValue(0f);
            missionAssignment.setPaymentValueNoSuccess(0f);

        } else {
            if (service.getDefaultPaymentType() == null) {
                missionAssignment.setPaymentType("hour");
            } else {
                missionAssignment.setPaymentType(service.getDefaultPaymentType());
            }
            if (service.getMinPayment() == null) {
                missionAssignment.setPaymentValue(0f);
            } else {
                missionAssignment.setPaymentValue(service.getMinPayment());
            }
        }

        missionAssignment.setPersonRecognized(1);

        // jetzt aktualisieren wir mission, mission missionday anpassen das Datum nach vorn ziehen
        mission.setPlanned(1);
        mission.setActiveFrom(missionAssignment.getActiveFrom());
        missionDay.setActiveFrom(missionAssignment.getActiveFrom());

        MissionAssignmentDay assignmentDay = new MissionAssignmentDay();
        assignmentDay.setDayofweek(missionDay.getDayofweek());
        assignmentDay.setPlanDuration(missionDay.getPlanDuration());
        assignmentDay.setMissionAssignmentId(missionAssignment.getId());

        // Steps forward one day at a time from the assignment start to the first date on the
        // weekday row's weekday, at most six steps; a start on a Monday with a Thursday row moves
        // three days ahead.
        DateTime correctDate = new DateTime(missionAssignment.getActiveFrom());
        // Wochentag von mission Day nehmen.
        Weekday weekdayDay = MissionDay.weekdayMap.get(missionDay.getDayofweek());
        while (correctDate.getDayOfWeek() != weekdayDay) {
            correctDate.add(DateTimeUnits.DAY, 1);
        }

        Serviceday serviceday = new Serviceday();
        serviceday.setMissionAssignmentId(missionAssignment.getId());
        serviceday.setPlaceId(mission.getPlaceId());
        serviceday.setServiceId(mission.getServiceId());
        serviceday.setPersonId(person.getId());
        // planDate is the user's chosen day, while originalPlanDate below is the weekday-aligned
        // date computed above.
        serviceday.setPlanDate(planDate);
        serviceday.setSuccess(1);
        serviceday.setPlanDuration(assignmentDay.getPlanDuration());

        serviceday.setOriginalPlanDate(correctDate.getDate());

        // The service day is saved before its status is looked up, so the status lookup can work
        // from the saved row.
        Dao.save(mission);
        Dao.save(missionDay);
        Dao.save(missionAssignment);
        Dao.save(assignmentDay);
        Dao.save(serviceday);

        // The status row returned for the new service day is marked CREATED and saved, and only
        // after that is synchronisation started.
        ServicedayStatus status = ServicedayDao.getServicedayStatus(serviceday);
        status.setStatus(ServicedayStatus.STATUS.CREATED.name());
        Dao.save(status);
        Application.synchroServiceTrackerOnceRun.start();
    }

    @Override
    protected String validate() {

        // The checks run in a fixed order and the first failure's message is returned.
        if (datePickerView.getDate() == null) {
            return getString(R.string.choose_date);
        }

        if (!checkBox.isChecked()) {
            return getString(R.string.please_confirm);
        }

        // Used only to format the allowed range in the timeframe message.
        SimpleDateFormat sdfShort = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.GERMANY);

        planDate = new DateTime(datePickerView.getDate()).truncateTime().getDate();
        // Dates more than two months after the current moment are rejected.
        if (planDate.after(new DateTime().add(DateTimeUnits.MONTH, 2).getDate())) {
            return getString(R.string.plan_date_to_far_in_future);
        }
        // getPerson cannot return early here because a null date was rejected above, so person
        // always reflects the current choice.
        getPerson();
        if (person == null) {
            // This message is a fixed German text and not a string resource.
            return "Sie haben keinen gültigen Vertrag an diesem Tag! Bitte passen Sie das Besuchsdatum an!";
        }
        Date max = Compare.max(mission.getActiveFrom(), person.getActiveFrom());
        Date min = Compare.min(mission.getActiveTo(), person.getActiveTo());


        // The plan date must fall inside the overlap that acceptFastMission will use for the
        // assignment.
        if (planDate.before(max)
                || planDate.after(min)) {
            return getString(R.string.fast_mission_timeframe, sdfShort.format(max),
                    sdfShort.format(min));
        }
        // weniger als 6 Tage Mission
        if (new TimePeriod(max, min).getChanges(DateTimeUnits.DAY) < 6) {
            return getString(R.string.fast_mission_not_in_contract);
        }
        // Person abwesend an dem Tag
        if (isAbsent(person, planDate)) {
            return getString(R.string.fast_mission_absent);
        }
        // Limit überschritten?
        String check = CheckPersonLimit.check(planDate, person.getId(), missionDay.getPlanDuration());
        if (check != null) {
            return check;
        }
        // wurde der Einsatz schon angenommen?
        MissionAssignment assignment = Dao.readObject(MissionAssignment.class, "" +
                "SELECT * " +
                "FROM mission_assignment " +
                "WHERE mission_id = ? " +
                "  AND deleted = 0", "" + mission.getId());
        if (assignment != null) {
            return getString(R.string.fast_mission_already_accepted);
        }
        return null;
    }

    public boolean isAbsent(Person person, Date date) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        // Only confirmed, undeleted absences whose range contains the date count, matched through
        // the person's global id.
        Absence absence = Dao.readObject(Absence.class, "" +
                        "SELECT * " +
                        "FROM absence " +
                        "WHERE person_global_id = ? " +
                        "  AND active_from <= ? " +
                        "  AND active_to >= ? " +
                        "  AND confirmed = 1 " +
                        " AND deleted = 0",
                "" + person.getPersonGlobalId(), sdf.format(date), sdf.format(date));
        return absence != null;
    }

    // Beginn auf den Tag nach einer den Beginn überdeckenden Abwesenheit verschieben
    public Date getMissionCorrectBegin(MissionAssignment missionAssignment) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

        // Takes the earliest "day after absence end" from two sources: absences of people whose
        // undeleted assignment of this mission covers the start, and the new person's own
        // undeleted absences whose confirmed flag is 1 or null. An assignment starting on day 10
        // with an own absence from day 8 to day 12 moves to day 13.
        String sql = "" +
                "SELECT MIN(d) " +
                "FROM ( " +
                "	SELECT MIN(DATE(a.active_to, '+1 day')) d " +
                "	FROM mission_assignment ma " +
                "	JOIN person p " +
                "		ON ma.person_id = p.id " +
                "	JOIN absence a " +
                "		ON p.person_global_id = a.person_global_id " +
                "	 AND ? BETWEEN a.active_from and a.active_to " +
                "	WHERE ma.mission_id = ? " +
                "	  AND ma.deleted = 0 " +
                "	  AND ? BETWEEN ma.active_from and ma.active_to " +
                "	UNION ALL " +
                "	SELECT MIN(DATE(a.active_to, '+1 day')) d " +
                "		FROM person p " +
                "		JOIN absence a " +
                "			ON p.person_global_id = a.person_global_id " +
                "		 AND ? BETWEEN a.active_from and a.active_to " +
                "		 AND a.deleted = 0	 " +
                "		 AND ifnull(a.confirmed, 1) = 1  " +
                "		WHERE p.id = ? " +
                "		  AND p.deleted = 0	 " +
                ") ";

        // Parameters follow the placeholders in order: start, mission id, start, start, person id.
        String value = Database.rawQueryFirstValue(sql, sdf.format(missionAssignment.getActiveFrom()),
                "" + missionAssignment.getMissionId(), sdf.format(missionAssignment.getActiveFrom()),
                sdf.format(missionAssignment.getActiveFrom()), "" + missionAssignment.getPersonId());
        Date result = null;
        // A null value means no absence covers the start, and the caller keeps its start; SQLite
        // DATE gives a day with no time, so midnight is appended before parsing.
        if (value != null) {
            try {
                result = sdf.parse(value + " 00:00:00");
            } catch (ParseException ex) {
                // An unparseable value turns into an unchecked exception that ends
                // acceptFastMission before anything is saved.
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    // Ende vor eine das Ende überdeckende Abwesenheit bzw. auf das Ende des Einsatztags legen
    public Date getMissionCorrectEnd(MissionAssignment missionAssignment) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);

        // The end is the smallest of three candidates: absence ends of people assigned to this
        // mission whose assignment covers the end, the day before the new person's own absence
        // covering the end, and the end of a weekday row covering it. An end on day 30 with an own
        // absence from day 25 on becomes day 24.
        String sql = "" +
                "SELECT MIN(d) " +
                "FROM ( " +
                "	SELECT MIN(a.active_to) d " +
                "	FROM mission_assignment ma " +
                "	JOIN person p " +
                "		ON ma.person_id = p.id " +
                "	JOIN absence a " +
                "		ON p.person_global_id = a.person_global_id " +
                "	 AND ? BETWEEN a.active_from and a.active_to " +
                "	WHERE ma.mission_id = ?  " +
                "	  AND ma.deleted = 0 " +
                "	  AND ?  BETWEEN ma.active_from and ma.active_to " +
                "	UNION ALL " +
                "	SELECT MIN(DATE(a.active_from, '-1 day')) d " +
                "	FROM person p	 " +
                "	JOIN absence a " +
                "		ON p.person_global_id = a.person_global_id " +
                "	 AND ? BETWEEN a.active_from and a.active_to " +
                "	 AND a.deleted = 0 " +
                "	 AND ifnull(a.confirmed, 1) = 1 " +
                "	WHERE p.id = ? " +
                "	  AND p.deleted = 0	  " +
                "	UNION ALL	 " +
                "	SELECT MIN(active_to) d " +
                "	FROM mission_day " +
                "	WHERE mission_id = ?  " +
                "	  AND deleted = 0 " +
                "	  AND ? BETWEEN active_from and active_to " +
                ")";

        // Parameters follow the placeholders in order: end, mission id, end, end, person id,
        // mission id, end.
        String value = Database.rawQueryFirstValue(sql, "" + sdf.format(missionAssignment.getActiveTo()),
                "" + missionAssignment.getMissionId(), sdf.format(missionAssignment.getActiveTo()),
                sdf.format(missionAssignment.getActiveTo()), "" + missionAssignment.getPersonId(),
                "" + missionAssignment.getMissionId(), sdf.format(missionAssignment.getActiveTo()));
        Date result = null;
        if (value != null) {
            try {
                result = sdf.parse(value + " 00:00:00");
            } catch (ParseException ex) {
                throw new RuntimeException(ex);
            }
        }
        return result;
    }

    @Override
    public void goNext() {
        // The activity closes only after a successful save; on failure the screen stays open with
        // the message shown.
        if (save(true)) {
            getActivity().finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle presses on the action bar items
        if (item == backButton) {
            getActivity().finish();
            return true;
        }
        if (item == nextButton) {
            goNext();
            return true;
        }
        // Returning false leaves other items to the normal menu handling.
        return false;
    }

    public boolean isFixedWage(Person person, Date date, Date date1) {
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMAN);
        // Overlap test: the contract starts on or before the range end and ends on or after the
        // range start, so any shared day makes the wage fixed.
        Contract contract = Dao.readObject(Contract.class, "" +
                        "SELECT * " +
                        "FROM contract " +
                        "WHERE person_global_id = ? " +
                        "  AND active_from <= ? " +
                        "  AND active_to >= ? " +
                        "  AND fixed_wage = 1" +
                        "  AND deleted = 0",
                "" + person.getPersonGlobalId(), sdf.format(date1), sdf.format(date));

        return contract != null;

    }

}
