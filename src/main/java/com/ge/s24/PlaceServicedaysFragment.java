/*
 * Lists the visits planned for one place on one date, shows the place header and lets the user
 * start a visit or check in first. A tap on a visit goes through onItemClick, which stores the
 * chosen visit, its service and its serviceday status in fields and then runs a chain of gates:
 * pending app update, old unsynchronised feedback, paid-up period, and check-in rules. The
 * check-in dialog comes back to onClick, which applies person and mission limits and location
 * checks before doCheckIn writes CHECKED_IN statuses. onItemClick must run before onClick,
 * doCheckIn or onLocate, because those read the fields it sets. One static LocationTracker is
 * shared by every instance: onStart starts updates, onStop removes them and onDestroy cancels a
 * running search.
 */
package com.ge.s24;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.location.Location;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.LogGpsSpoofing;
import com.ge.s24.domain.Mission;
import com.ge.s24.domain.MissionAssignment;
import com.ge.s24.domain.PersonGlobal;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.PlaceOrga;
import com.ge.s24.domain.Promotion;
import com.ge.s24.domain.Service;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.domain.Tactic;
import com.ge.s24.feedback.FastMissionActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.util.CheckInHelper;
import com.ge.s24.util.GeoUtils;
import com.ge.s24.util.LocationTracker;
import com.ge.s24.util.StringUtils;
import com.ge.s24.util.UpdateS24;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.util.Logger;
import com.mc.framework.util.PermissionRequester;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * Acts as the visit list's item click listener and as the click listener for the buttons of the
 * check-in dialog.
 */
public class PlaceServicedaysFragment extends Fragment implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener {

    /**
     * Set from the arguments in onStart; the place lookup matches it against either
     * place_global_id or id.
     */
    protected long placeOGId;
    protected PlaceOrga placeOrga;
    protected Date date;
    /**
     * Formats the start and end times shown on each visit row.
     */
    protected SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.GERMANY);
    /**
     * Date pattern taken from a string resource, so it can only be built in onCreate, once the
     * activity is available.
     */
    protected SimpleDateFormat sdf;

    /**
     * The service, visit and serviceday status of the last tapped visit; later steps of the
     * check-in flow read them.
     */
    protected Service service;
    protected Visit visit;
    protected ServicedayStatus servicedayStatus;
    
    /**
     * True when the full check-in button was pressed, so doCheckIn checks in every serviceday of
     * the same market and plan date rather than just the tapped one.
     */
    protected boolean isFullCheckInClicked;
    /**
     * Request codes told apart in onActivityResult.
     */
    protected static final int START_VISIT = 750;
    protected static final int ACCEPT_FAST_MISSION = 749;
    /**
     * Age limits for a GPS fix in milliseconds: 15 minutes, 5 minutes and 30 seconds.
     */
    protected static final long FIFTEEN_MINUTES = 15 * 60 * 1000;
    protected static final long FIVE_MINUTES = 5 * 60 * 1000;
    protected static final long LOCATION_VALIDITY_DURATION_MS = 30 * 1000;
    /**
     * Static, so all instances of this fragment share one tracker and its last search timestamp.
     */
    protected static LocationTracker locationTracker = new LocationTracker();

    /**
     * Packs the date and place id into the arguments bundle so that onStart can read them again
     * after the fragment is recreated.
     */
    public static PlaceServicedaysFragment newInstance(Date date, Long placeOgId) {
        PlaceServicedaysFragment fragment = new PlaceServicedaysFragment();
        Bundle args = new Bundle();
        args.putSerializable("date", date);
        args.putLong("placeOGId", placeOgId);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The list is given the adapter field here; onStart fills it through loadVisits.
        View v = inflater.inflate(R.layout.place_serviceday_fragment, container, false);

        ListView listView = (ListView) v.findViewById(R.id.listView);
        listView.setOnItemClickListener(this);
        listView.setAdapter(visitAdapter);

        return v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built here rather than in the field initialiser because getActivity() is not yet
        // available when the fields are initialised.
        sdf = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.GERMANY);
    }

    @Override
    public void onStart() {
        super.onStart();
        // Starts location updates each time the fragment becomes visible, so a fresh fix is more
        // likely to exist when a check-in needs one.
        locationTracker.requestUpdates();
        // Arguments are read again on every start, so the fragment shows the same date and place
        // after it comes back.
        date = (Date) getArguments().getSerializable("date");
        placeOGId = getArguments().getLong("placeOGId");
        loadVisits();
        ((TextView) getView().findViewById(R.id.date)).setText(sdf.format(date));
        // One query finds the place by either its global id or its own id; the fields below
        // dereference the result, so a matching row is expected.
        placeOrga = Dao.readObject(PlaceOrga.class,
                "SELECT * FROM place_orga po WHERE po.place_global_id = ? " +
        "\tOR po.id = ?", new String[]{"" + placeOGId, "" + placeOGId});
        ((TextView) getView().findViewById(R.id.placeName)).setText(placeOrga.getName());
        ((TextView) getView().findViewById(R.id.placeStreet)).setText(placeOrga.getStreet());
        ((TextView) getView().findViewById(R.id.placeCity)).setText(placeOrga.getPostcode() + " " + placeOrga.getCity());
        getView().findViewById(R.id.placeInfoButton).setOnClickListener(openPlaceInfo);
        getView().findViewById(R.id.placeEservicecardButton).setOnClickListener(openPlaceEservicecard);

        // The e-service card button is made visible only for places with a global id and for users
        // whose role is not ROLE_MB.
        if (placeOrga.getPlaceGlobalId() != null && !"ROLE_MB".equals(Application.getUserRole())) {
            getView().findViewById(R.id.placeEservicecardButton).setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onDestroy() {
        // Cancels the tracker's location search only while it is running, so a progress wait does
        // not outlive the fragment.
        if (locationTracker != null && locationTracker.findLocationAsyncTask != null && locationTracker.findLocationAsyncTask.isRunning) {
            locationTracker.cancel();
        }
        super.onDestroy();
    }

    /**
     * Reloads visits from the database and sorts them by Visit's natural order before replacing
     * the adapter content; it is called again after a check-in and after a fast mission returns.
     */
    protected void loadVisits() {
        List<Visit> visits = Visit.readVisits(date, placeOGId);
        Collections.sort(visits);

        visitAdapter.clear();
        visitAdapter.addAll(visits);
    }

    /**
     * Renders each visit row with a status symbol and label, the client and service, the time span
     * and a collapsible briefing section.
     */
    protected CustomViewListAdapter<Visit> visitAdapter = new CustomViewListAdapter<Visit>() {

        @Override
        public View createView(ViewGroup parent, Visit item) {
            return getLayoutInflater(parent).inflate(R.layout.item_visit, parent, false);
        }

        @Override
        public void fillView(View view, Visit visit) {
            // Precedence of states: fast mission, then canceled, then not yet done (started,
            // checked in or open), then done; done and canceled rows are shaded green.
            String state;
            boolean done = false;

            if (visit.fast_mission == 1) {
                state = "?";
                state += " " + getActivity().getString(R.string.fast_mission);
            } else if (visit.canceled != null) {
                state = "✗";
                state += " " + getActivity().getString(R.string.canceled);
                done = true;
            } else if (visit.real_date == null) {
                if (ServicedayStatus.STATUS.STARTED.name().equals(visit.status)) {
                    state = "○";
                    state += " " + getActivity().getString(R.string.ongoing);
                } else if (ServicedayStatus.STATUS.CHECKED_IN.name().equals(visit.status)) {
                    state = "⚲";
                    state += " " + getActivity().getString(R.string.checked_in);
                } else {
                    state = "❒";
                    state += " " + getActivity().getString(R.string.open);
                }
            } else {
                // A done visit whose mod_stamp is at or below the last synchronised stamp has
                // already been sent, and gets the double tick; a newer one gets a single tick.
                if (visit.mod_stamp <= Application.getLastSynchedServicedayModStamp()) {
                    state = "✔✔";
                    state += "" + getActivity().getString(R.string.done);
                } else {
                    state = "✔";
                    state += " " + getActivity().getString(R.string.done);
                }
                done = true;
            }

            ((TextView) view.findViewById(R.id.clientService)).setText(visit.client + " / " + visit.service);
            ((TextView) view.findViewById(R.id.state)).setText(state);
            // The time span is shown only when both ends are set, otherwise the field is cleared,
            // because a recycled row could still hold old text.
            if (visit.time_from != null && visit.time_to != null) {
                ((TextView) view.findViewById(R.id.dateTime)).setText(timeFormat.format(visit.time_from) + " - " + timeFormat.format(visit.time_to));
            } else {
                ((TextView) view.findViewById(R.id.dateTime)).setText("");
            }

            if (visit.fast_mission == 1) {
                view.setBackgroundResource(R.drawable.fast_mission_bg);
            } else if (done) {
                view.setBackgroundColor(Color.parseColor("#6BBA70"));
            } else {
                view.setBackgroundColor(Color.parseColor("#00FFFFFF"));
            }

            Button btnBriefingHead = (Button) view.findViewById(R.id.buttonBriefingHead);
            // The visit is stored on the button so the shared listener below knows which mission
            // to load.
            btnBriefingHead.setTag(visit);

            btnBriefingHead.setOnClickListener(briefingClickListener);


        }

        // One listener shared by all rows toggles the briefing text below the button and swaps the
        // arrow icon to match.
        private final View.OnClickListener briefingClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Button btnBriefingHead = (Button) view;
                Mission mission = Dao.read(((Visit) btnBriefingHead.getTag()).mission_id, Mission.class);
                // The briefing text view is looked up in the button's parent layout, so it has to
                // sit in the same LinearLayout as the button.
                LinearLayout ll = (LinearLayout) btnBriefingHead.getParent();
                TextView textViewBriefingContent = ll.findViewById(R.id.tvBriefingContent);

                if (textViewBriefingContent.getVisibility() == View.GONE) {
                    textViewBriefingContent.setVisibility(View.VISIBLE);
                    // The briefing is the mission info, followed after a blank line by the
                    // promotion text of the mission's place; when both are empty a dash is shown
                    // instead.
                    String briefingText = mission.getInfo();
                    Long placeId = mission.getPlaceId();
                    String promotionText = checkForPromotionText(placeId);
                    if (null != promotionText) {
                        if (null == briefingText) {
                            briefingText = promotionText;
                        } else {
                            briefingText = briefingText + "\n\n" + promotionText;
                        }
                    }
                    if (!StringUtils.hasText(briefingText)) {
                        briefingText = " - ";
                    }
                    textViewBriefingContent.setText(briefingText);
                    btnBriefingHead.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_info), null, getResources().getDrawable(R.drawable.ic_action_navigation_up_item), null);
                } else {
                    textViewBriefingContent.setVisibility(View.GONE);
                    btnBriefingHead.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.ic_info), null, getResources().getDrawable(R.drawable.ic_action_navigation_down_item), null);
                }
            }
        };

        // Returns null when no promotion is linked to the place, which lets the caller keep the
        // mission info on its own.
        private String checkForPromotionText(Long placeId) {
            List<Promotion> promotions = Dao.readObjects(Promotion.class,
                    "SELECT p.* FROM promotion p " +
                    "JOIN promotion_place pp " +
                    "\tON p.id = pp.promotion_id " +
                    "WHERE pp.place_id = ? ", new String[]{"" + placeId});
            if (promotions != null && promotions.size() != 0) {
                return getFullPromotionInfo(promotions);
            }
            return null;
        }


        // Keeps only promotions whose in-store end is still in the future: running ones are
        // written first, upcoming ones after them, each upcoming one headed by the upcoming label.
        // For example, with one ended, one running and one future promotion, the text is the
        // running block followed by the labelled future block.
        private String getFullPromotionInfo(List<Promotion> promotions) {
            StringBuilder promotionFull = new StringBuilder();
            StringBuilder upcoming = new StringBuilder();
            for (Promotion promotion : promotions) {
                if (promotion.getInStoreDateTo().after(new Date())) {
                    if (promotion.getInStoreDateFrom().before(new Date())) {
                        createPromotionText(promotion, promotionFull);
                    } else {
                        upcoming.append(getString(R.string.upcoming));
                        upcoming.append("\n");
                        createPromotionText(promotion, upcoming);
                    }
                }
            }
            // Upcoming promotions are appended after the running ones, so the running ones always
            // come first whatever the query order.
            promotionFull.append(upcoming);
            return promotionFull.toString();
        }

        // Writes the slogan and the date range, then each tactic of the promotion indented by four
        // spaces with its articles indented by eight, and finally a separator line; it appends
        // into the given builder, which is what the caller uses.
        private String createPromotionText(Promotion promotion, StringBuilder fullText) {
            fullText.append(promotion.getSlogan());
            fullText.append(" (");
            fullText.append(SimpleDateFormat.getDateInstance().format(promotion.getInStoreDateFrom()));
            fullText.append(" - ");
            fullText.append(SimpleDateFormat.getDateInstance().format(promotion.getInStoreDateTo()));
            fullText.append("):");
            fullText.append("\n\n");
            // GROUP BY gives each tactic once, even when several articles link it to the
            // promotion.
            String sqlTactic = "SELECT t.ID, t.NAME " +
                    "FROM TACTIC t " +
                    "JOIN ARTICLE_PROMOTION_TACTIC apt " +
                    "\tON t.ID = apt.TACTIC_ID " +
                    "WHERE apt.PROMOTION_ID = ? " +
                    "GROUP BY t.ID, t.NAME";
            List<Tactic> tactics = Dao.readObjects(Tactic.class, sqlTactic, new String[]{"" + promotion.getId()});
            for (Tactic tactic : tactics) {
                fullText.append("    ");
                fullText.append(tactic.getName());
                fullText.append("\n");
                String[] paramsArticle = {"" + promotion.getId(), "" + tactic.getId()};
                String sqlArticle = "SELECT * " +
                        "FROM ARTICLE a " +
                        "JOIN ARTICLE_PROMOTION_TACTIC apt" +
                        "\tON a.ID = apt.ARTICLE_ID " +
                        "WHERE apt.PROMOTION_ID = ? " +
                        "AND apt.TACTIC_ID = ?";
                // Articles are fetched for each pair of promotion and tactic, so one query runs
                // per tactic.
                List<Article> articles = Dao.readObjects(Article.class, sqlArticle, paramsArticle);
                for (Article article : articles) {
                    fullText.append("        ");
                    fullText.append(article.getName());
                    fullText.append("\n");
                }
                fullText.append("\n");
            }
            fullText.append("---------------------------");
            fullText.append("\n\n");
            return fullText.toString();
        }
    };

    @Override
    public void onStop() {
        if (locationTracker != null) {
            // Stops updates while the fragment is not visible; onStart starts them again.
            locationTracker.removeUpdates();
        }
        super.onStop();
    }

    /**
     * Opens the place detail for the same id in the hosting activity, which is cast to
     * StartActivity.
     */
    private final View.OnClickListener openPlaceInfo = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            ((StartActivity) getActivity()).openDetailFragment(PlaceInfoFragment.newInstance(placeOGId), true);
        }
    };

    /**
     * Passes the place's global id to the e-service card screen; the button is only made visible
     * when that id exists.
     */
    protected View.OnClickListener openPlaceEservicecard = new View.OnClickListener() {

        @Override
        public void onClick(View view) {

            Intent i = new Intent(getActivity(), EServicecardActivity.class);
            i.putExtra("place_global_id", placeOrga.getPlaceGlobalId());
            startActivity(i);

        }
    };

    /**
     * Runs the gates in order and stops at the first that fails: pending update, old
     * unsynchronised feedback, payment coverage, check-in requirement; only when all pass does the
     * visit start.
     */
    public synchronized void onItemClick(AdapterView<?> adapter, View v, int position, long id) {

        // A pending app update takes over the click entirely; no visit can be opened until it is
        // installed.
        if (UpdateS24.isUpdateAvailable()) {
            UpdateS24.installUpdate(getActivity());
            return;
        }
        // Stored in a field because the dialog callbacks and location callbacks later act on this
        // visit.
        visit = visitAdapter.getItem(position);

        // Despite the name, this is the earliest real_date among servicedays changed after the
        // last sync, that is the oldest feedback not yet sent.
        String maxReadyDateString = Database.rawQueryFirstValue("SELECT MIN(sd.real_date) FROM serviceday sd "
                + "WHERE sd.real_date IS NOT NULL  " + " AND sd.mod_stamp >  "
                + Application.getLastSynchedServicedayModStamp());
        // With no unsynchronised feedback, or a date that fails to parse, the reference is now, so
        // the 72-hour block below cannot trigger.
        long oldestReady = System.currentTimeMillis();
        if (maxReadyDateString != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
            try {
                oldestReady = sdf.parse(maxReadyDateString).getTime();
            } catch (ParseException e) {
            }
        }

        // unsynchronised feedback older than 72 hours blocks new visits
        if (visit.real_date == null && System.currentTimeMillis() > oldestReady + 259200000L) {
            // Offers to open the synchronisation screen; the visit itself is not opened.
            new AlertDialog.Builder(getActivity())
                    .setTitle(R.string.synchro_needed)
                    .setIcon(R.drawable.ic_synchro)
                    .setMessage(R.string.please_synch_old_feedback)
                    .setPositiveButton(R.string.synchronisation, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dlgInterface, int arg1) {
                            startActivity(new Intent(getActivity(), PreSynchroActivity.class));
                        }
                    })
                    .setNegativeButton(R.string.close, null)
                    .create().show();
            return;
        }

        boolean isFastMission = false;
        // Fast mission services are told apart by type; they are checked against plan_date in the
        // payment test instead of original_plan_date.
        service = Dao.read(visit.service_id, Service.class);
        if (service.getType().equals("fast_this_client") || service.getType().equals("fast_all_clients")) {
            isFastMission = true;
        }

        // Latest active_to among the non-deleted payments of the client's organisation.
        String maxPayedDate = Database.rawQueryFirstValue("SELECT MAX(p.active_to) FROM client c JOIN payment p "
                + "  ON p.organisation_id = c.organisation_id" + "  AND p.deleted = 0 WHERE c.id = "
                + visit.client_id);
        // Feedback on an open visit is refused when the paid period ends on or after the planned
        // date. For example, if active_to is the day after original_plan_date, the comparison is
        // 1, which is at least 0, so the dialog appears and the visit does not open.
        if (visit.real_date == null && maxPayedDate != null) {
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
            try {
                if (sdf.parse(maxPayedDate).compareTo(visit.original_plan_date) >= 0 && !isFastMission
                        || sdf.parse(maxPayedDate).compareTo(visit.plan_date) >= 0 && isFastMission) {
                    new AlertDialog.Builder(getActivity())
                            .setTitle(R.string.feedback_not_possible)

                            .setMessage(R.string.feedback_not_possible_explaination)
                            .setNegativeButton(R.string.close, null)
                            .create().show();
                    return;
                }
            } catch (ParseException e) {
                // An unparsable payment date is logged and the visit goes on as if there were no
                // payment limit.
                Log.e("PlaceInfoFragment", "Not a valid date", e);
            }
        }

        Serviceday serviceday = Dao.read(visit.serviceday_id, Serviceday.class);
        servicedayStatus = ServicedayDao.getServicedayStatus(serviceday);

        // A check-in is only asked for when check-in is enabled and the serviceday is new or has
        // been reset; any other status goes straight to startVisit.
        if(!CheckInHelper.isCheckInDisabled()) {
            if (servicedayStatus.getStatus().equals(ServicedayStatus.STATUS.CREATED.name()) ||
                    servicedayStatus.getStatus().equals(ServicedayStatus.STATUS.RESETED.name()) ||
                    servicedayStatus.getStatus().equals(ServicedayStatus.STATUS.RESETED_AUTO.name())) {
                // With a check-in radius the user must check in first: the dialog is shown and the
                // visit does not start in this click.
                if (service.getRadiusCheckInMeter() != null) {
                    if(servicedayStatus.getStatus().equals(ServicedayStatus.STATUS.RESETED_AUTO.name())) {
                        // An automatic reset is turned into a normal reset before the check-in
                        // dialog appears.
                        ServicedayDao.resetServiceday(servicedayStatus.getServicedayId());
                    }
                    // The count decides whether the dialog offers a full check-in for several
                    // servicedays at the same market and plan date.
                    final List<Serviceday> servicedays = ServicedayDao.getAllServicedaysToCheckInBySameMarketAndPlanDate(visit.plan_date, placeOGId);
                    showCheckInMessageDialog(servicedays.size());
                    return;
                } else {
                    // Without a radius only the GPS tracking requirements are checked; if they
                    // fail, or a location wait has begun, the visit is not started now.
                    if (!checkValidLocationTracking(service)) {
                        return;
                    }
                }
            }
        }
        startVisit();
    }

    /**
     * Fast missions open the acceptance screen, all other visits open the questionnaire; each uses
     * its own request code so onActivityResult can react differently.
     */
    public void startVisit() {
        if (visit.fast_mission == 1) {
            Intent intent = new Intent(getActivity(), FastMissionActivity.class);
            intent.putExtra("visit", visit);
            startActivityForResult(intent, ACCEPT_FAST_MISSION);
        } else {
            Intent intent = new Intent(getActivity(), FeedbackQuestionaireActivity.class);
            intent.putExtra("visit", visit);
            startActivityForResult(intent, START_VISIT);
        }
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case ACCEPT_FAST_MISSION:
                // Accepting a fast mission can change the visit list, so it is reloaded.
                loadVisits();
                break;
            case START_VISIT:
                // The questionnaire can return a message, which is shown through the
                // permission-denied notice.
                if (data != null && data.getExtras() != null) {
                    String message = data.getExtras().getString("message");
                    if (message != null) {
                        PermissionRequester.showPermissionDenied(getActivity(), message, 1);
                    }
                }
                break;
        }
    }

    /**
     * Check-in visits. Store GPS position and timestamp.
     */
    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The neutral button is the single check-in; the other button with this listener is the
        // full check-in. The cancel button has no listener, so it never arrives here.
        isFullCheckInClicked = (DialogInterface.BUTTON_NEUTRAL != which);
        int maxCheckIn;
        PersonGlobal person = Application.getPersonGlobal();
        // The per-person limit on open check-ins falls back to 20 when the person or the limit is
        // missing.
        if (person != null && person.getPersonMaxCheckIns() != null) {
            maxCheckIn = person.getPersonMaxCheckIns();
        } else {
            maxCheckIn = 20;
        }
        int checkInPersonNowCount = (int) ServicedayDao.getServicedayStatusCount(ServicedayStatus.STATUS.CHECKED_IN);
        // Counts servicedays already in CHECKED_IN state; reaching the limit blocks a new check-in
        // with a toast. For example, with a limit of 20 and 20 already checked in, 20 >= 20 and
        // the check-in stops.
        if (checkInPersonNowCount >= maxCheckIn) {
            String checkInReachedMaxMsg = getString(R.string.msg_maxCheckInStatusReached, maxCheckIn+"");
            Toast.makeText(getContext(), checkInReachedMaxMsg, Toast.LENGTH_LONG).show();
            return;
        }
        // Only one check-in per mission is allowed for plan dates from today on.
        if(!isCheckInUniqueForMission(visit.mission_id, visit.plan_date)){
            String onlyOneCheckInMsg = getString(R.string.msgOnlyOneCheckInpPerMissionAllowed);
            Toast.makeText(getContext(), onlyOneCheckInMsg, Toast.LENGTH_LONG).show();
            return;
        }
        // If location tracking is required and no valid fix exists yet, this returns false and may
        // start a wait; the check-in then continues through onLocate.
        if (!checkValidLocationTracking(service)) {
            return;
        }
        // Checks in with the tracker's last serviceday start location, which can be null.
        doCheckIn(LocationTracker.getLastServicedayStartLocation());
    }

    /**
     * Writes CHECKED_IN for the tapped serviceday, or for every serviceday at the same market and
     * plan date when full check-in was chosen, then reloads the list and starts a one-off tracker
     * synchronisation.
     */
    public void doCheckIn(final Location location) {
        // Does nothing unless onItemClick has already set the visit, service and status fields.
        if (servicedayStatus != null && visit != null && service != null) {
            if (isFullCheckInClicked) {
                final  List<Serviceday> servicedays = ServicedayDao.getAllServicedaysToCheckInBySameMarketAndPlanDate(visit.plan_date, placeOGId);
                for (final Serviceday serviceday : servicedays) {
                    final Service service = Dao.read(serviceday.getServiceId(), Service.class);
                    // In a full check-in, servicedays whose place lies outside the radius of their
                    // own service are skipped quietly; with no location the radius test is left
                    // out.
                    if (location != null && !isWithinRadius(location, service, serviceday.getPlaceId(), false)) {
                        continue;
                    }
                    // An id of 0 is read when the serviceday has no mission assignment;
                    // servicedays without an assignment found, or whose mission already has a
                    // check-in, are skipped.
                    MissionAssignment missionAssignment = Dao.read(serviceday.getMissionAssignmentId() != null ? serviceday.getMissionAssignmentId() : 0, MissionAssignment.class);
                    if(missionAssignment != null && isCheckInUniqueForMission(missionAssignment.getMissionId(), serviceday.getPlanDate())) {
                        checkInServicedayStatus(serviceday.getServicedayStatus(), location);
                        setReportedVia(serviceday);
                    }
                }
            } else {
                checkInServicedayStatus(servicedayStatus, location);
                setReportedVia(Dao.read(servicedayStatus.getServicedayId(), Serviceday.class));
            }

            loadVisits();
            Toast.makeText(getContext(), getString(R.string.msg_visitCheckedIn), Toast.LENGTH_SHORT).show();
            Application.synchroServiceTrackerOnceRun.start();

        }
    }

    /**
     * Marks the serviceday as reported from this platform and saves it at once.
     */
    private static void setReportedVia(Serviceday serviceday) {
        serviceday.setReportedVia("Android");
        Dao.save(serviceday);
    }

    /**
     * Returns false when there is no mission, and true for plan dates before today, where the rule
     * does not apply. Otherwise it is true only when no checked-in serviceday of the mission from
     * now on exists.
     */
    protected boolean isCheckInUniqueForMission(Long missionId, Date planDate) {
        if (missionId == null) {
            return false;
        }
        DateTime today = new DateTime();
        if (today.truncateTime().after(new DateTime(planDate).truncateTime())) {
            return true;
        }
        List<Serviceday> statuses = ServicedayDao.getCheckedInServicedaysByMissionIdFromNow(missionId);
        if (statuses.size() == 0) {
            return true;
        }
        return false;
    }

    /**
     * Records the check-in time, status and user role; coordinates and GPS time are added only
     * when a location is known, and the status is saved straight away.
     */
    protected void checkInServicedayStatus(ServicedayStatus serviceday, Location lastServicedayStartLocation) {
        serviceday.setCheckInDate(new Date());
        serviceday.setStatus(ServicedayStatus.STATUS.CHECKED_IN.name());
        serviceday.setCheckedInByRole(Application.getUserRole());
        if (lastServicedayStartLocation != null) {
            serviceday.setCheckInLat(lastServicedayStartLocation.getLatitude());
            serviceday.setCheckInLng(lastServicedayStartLocation.getLongitude());
            serviceday.setGpsTime(new DateTime(lastServicedayStartLocation.getTime()).getDate());
        }
        Dao.save(serviceday);
    }

    /**
     * Returns true when the visit may go on. False means a dialog was shown or a location wait has
     * begun, and the caller has to stop; onLocate later continues after a wait.
     */
    protected boolean checkValidLocationTracking(Service service) {
        // Services without silent GPS tracking skip every location check.
        if (service.getSilentGpsTracking() == 0) {
            return true;
        }
        Context context = getContext();
        if (context == null) {
            return false;
        } else if (Application.isAirplaneModeOn(context)) {
            showAirplanModeOnMessage();
            return false;
        }
        // A location search started less than five minutes ago counts as enough once: the mark is
        // cleared so the next call checks again.
        if (locationTracker.lastTryToSearchForValidPosition != null
                && new DateTime().getTimestamp() - locationTracker.lastTryToSearchForValidPosition < FIVE_MINUTES) {
            locationTracker.lastTryToSearchForValidPosition = null;
            return true;
        }
        // Only forced tracking needs location permission, a spoofing check and a fresh position
        // near the place.
        if (service.getForceGpsTracking() == 1) {
            if (!locationTracker.canGetLocation()) {
                showRequestPermissions();
                return false;
            }
            // When mock locations are enabled and apps with mock permission are present, a
            // spoofing incident is saved for the serviceday and a warning is shown.
            if(LocationTracker.isMockSettingsON(requireContext()) && locationTracker.areThereMockPermissionApps(requireActivity())){
                LogGpsSpoofing gpsSpoofing = new LogGpsSpoofing();
                gpsSpoofing.setServicedayId(visit.serviceday_id);
                gpsSpoofing.setIncidentDate(new Date());
                Dao.save(gpsSpoofing);
                showAlertMessageForMockAppDetected(requireActivity());
                return false;
            }

            Location currectLocation = locationTracker.getLocation();
            // The position is accepted straight away only if a radius exists, a fix is under 15
            // minutes old and it lies inside the radius; otherwise the checks below decide.
            if (service.getRadiusCheckInMeter() == null || currectLocation == null ||
                    System.currentTimeMillis() - currectLocation.getTime() >= FIFTEEN_MINUTES ||
                    !isWithinRadius(currectLocation, service, visit.place_id, false)) {
                // A missing fix, or one older than 30 seconds, starts a new search with a progress
                // wait. For example, a fix 40 seconds old is more than 30 000 ms and triggers the
                // wait, even though it is under 15 minutes.
                if (currectLocation == null || (System.currentTimeMillis() - currectLocation.getTime()) > LOCATION_VALIDITY_DURATION_MS) {
                    locationTracker.requestUpdates();
                    locationTracker.showProgressAndWaitForValidPosition(this, LOCATION_VALIDITY_DURATION_MS);
                    return false;
                } else if (service.getRadiusCheckInMeter() != null && currectLocation != null) {
                    // A fresh fix outside the radius fails here with the radius dialog. A fresh
                    // fix with no radius set reaches neither branch and ends in true below.
                    return isWithinRadius(currectLocation, service, visit.place_id, true);
                }
            } else {
                return true;
            }
        }
        return true;
    }

    /**
     * Handles a position passed in after a location wait: with a check-in radius it checks the
     * position and checks in, and without a radius it starts the visit.
     */
    public void onLocate(Location location) {
        if (service == null) {
            return;
        }
        if (service.getRadiusCheckInMeter() != null) {
            // A position outside the radius stops here with the radius dialog; a null position
            // goes on to a check-in without coordinates.
            if (location != null && !isWithinRadius(location, service, visit.place_id, true)) {
                return;
            }
            doCheckIn(location);
        } else {
            startVisit();
        }
    }

    protected void showAlertMessageForMockAppDetected(Activity activity) {
        new AlertDialog.Builder(getActivity())
                .setTitle("SALES 360 neo").setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getActivity().getString(R.string.GPSErrorMessageWithoutSettingRights))
                .create().show();
    }


    /**
     * If GPS is off, offers the location settings screen; otherwise asks for fine and coarse
     * location permission with request code 7.
     */
    protected void showRequestPermissions() {
        if (!locationTracker.isGpsLocationProviderEnabled()) {
            new AlertDialog.Builder(getActivity())
                    .setTitle("SALES 360 neo")
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setMessage(getActivity().getString(R.string.activate_location_in_settings))
                    .setNeutralButton(android.R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            startActivity(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS));
                        }
                    })
                    .create().show();
        } else {
            PermissionRequester permissionRequester = new PermissionRequester(getActivity(), 7);
            permissionRequester.addRequest("android.permission.ACCESS_FINE_LOCATION", getString(R.string.permission_feedback_location));
            permissionRequester.addRequest("android.permission.ACCESS_COARSE_LOCATION");
            permissionRequester.sendRequest();
        }
    }

    protected void showAirplanModeOnMessage() {
        new AlertDialog.Builder(getActivity())
                .setTitle("SALES 360 neo").setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getActivity().getString(R.string.msg_airplanmode_is_on))
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    protected void showRadiusCheckError(int checkInRadiusMeter) {
        new AlertDialog.Builder(getActivity())
                .setTitle("SALES 360 neo").setIcon(android.R.drawable.ic_dialog_alert)
                .setMessage(getActivity().getString(R.string.msg_check_radius, checkInRadiusMeter + ""))
                .setNeutralButton(android.R.string.ok, null)
                .create().show();
    }

    /**
     * With more than one serviceday, the dialog offers full check-in on the negative button and
     * single check-in on the neutral one; otherwise only the neutral yes. Both route to onClick.
     */
    protected void showCheckInMessageDialog(Integer servicedaysCount) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity())
                .setTitle("SALES 360 neo" + " - CheckIn")
                .setPositiveButton(getString(android.R.string.cancel), null);
        if (servicedaysCount != null && servicedaysCount > 1) {
            builder.setMessage(R.string.q_checkInNowWithAll);
            builder.setNegativeButton(getString(R.string.fullCheckIn, servicedaysCount), this);
            builder.setNeutralButton(getString(R.string.oneCheckIn), this);
        } else {
            builder.setMessage(R.string.q_checkInNow);
            builder.setNeutralButton(getString(R.string.yes), this);
        }
        builder.create().show();
    }

    /**
     * The radius comes from the place's own organisation record when set, otherwise from the
     * service. For example, with no place radius, a service radius of 150 and a distance of 180
     * metres, the result is false.
     */
    protected boolean isWithinRadius(Location curLocation, Service service, long placeId, boolean showMessage) {
        // The geocoding test uses the fragment's placeOrga field; the distance is measured to the
        // PlaceOrga loaded for the given place id, which shadows that field inside this block.
        if (placeOrga.getLat() != null && placeOrga.getLng() != null){
            Place place = Dao.read(placeId, Place.class);
            PlaceOrga placeOrga = Dao.read(place.getPlaceOrgaId(), PlaceOrga.class);
            Integer radius;
            if (placeOrga.getRadiusCheckInMeter() == null) {
                radius = service.getRadiusCheckInMeter();
            } else {
                radius = placeOrga.getRadiusCheckInMeter();
            }
            if (GeoUtils.distanceTo(placeOrga.getLat(), placeOrga.getLng(), curLocation.getLatitude(),
                    curLocation.getLongitude()) > radius) {
                if(showMessage) {
                    showRadiusCheckError(radius);
                }
                return false;
            }
        }
        else{
            // A place without coordinates is logged and treated as within the radius, so the
            // check-in is not blocked.
            Logger.warn("RADIUS CHECK FAILED","PlaceOrga "+placeOrga.getId()+" not geocoded!");
        }
        return true;
    }
}
