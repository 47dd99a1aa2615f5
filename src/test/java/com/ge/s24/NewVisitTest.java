package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.ge.s24.feedback.FastMissionActivity;
import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import portal.stub.DataStore;

/**
 * Fast mission, ad-hoc visit and flex visit: each new visit shows on today's page; then the date and
 * hour-limit checks of the three screens.
 */
public class NewVisitTest extends PortalTestBase
{
	private static final String MARKET = "Zweiter Markt";

	@Before
	public void login() throws Exception
	{
		loginSynchro();
	}

	@Test
	public void acceptedFastMissionBecomesAVisitOfTheDay() throws Exception
	{
		StartActivity start = start();
		assertTrue(market(start).contains("? Demo Kunde / Schnelleinsatz"));

		FastMissionActivity fast = openFastMission(start);
		String screen = DayOverviewTest.texts(fast.getWindow().getDecorView());
		assertTrue(screen, screen.contains("Schnelleinsatz: Aktionsware aufbauen."));
		check(fast, true);
		clickMenu(fast, R.string.accept);

		assertTrue(fast.isFinishing());
		Serviceday serviceday = Dao.readObject(Serviceday.class, "SELECT * FROM serviceday WHERE service_id = 12051");
		assertEquals(today(), serviceday.getPlanDate());
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), Database.rawQueryFirstValue(
				"SELECT status FROM serviceday_status WHERE serviceday_id = ?", "" + serviceday.getId()));
		assertEquals("1", Database.rawQueryFirstValue("SELECT planned FROM mission WHERE id = 12061"));
		assertEquals("fix", Database.rawQueryFirstValue("SELECT payment_type FROM mission_assignment WHERE mission_id = 12061"));
		String visits = market(start());
		assertTrue(visits, visits.contains("\u2752 Demo Kunde / Schnelleinsatz"));
		assertFalse(visits, visits.contains("? "));
	}

	@Test
	public void aDeletedFixedWageContractLeavesTheFastMissionTheServicesPayment() throws Exception
	{
		change("contract", 12001, "deleted", 1);
		change("service", 12051, "default_payment_type", "hour", "min_payment", 12.5);
		loginSynchro();
		FastMissionActivity fast = openFastMission(start());
		check(fast, true);
		clickMenu(fast, R.string.accept);

		assertTrue(fast.isFinishing());
		assertEquals("hour 12.5", Database.rawQueryFirstValue(
				"SELECT payment_type || ' ' || payment_value FROM mission_assignment WHERE mission_id = 12061"));
	}

	@Test
	public void adhocVisitFromTheDrawerIsPlannedInOneGo() throws Exception
	{
		FragmentActivity adhoc = adhocInput(start(), "06:00", false);
		clickMenu(adhoc, R.string.save);

		assertTrue(adhoc.isFinishing());
		assertEquals("-1", Database.rawQueryFirstValue("SELECT mission_number FROM mission WHERE service_id = 12052"));
		assertEquals("1", Database.rawQueryFirstValue("SELECT count(*) FROM serviceday sd "
				+ "JOIN mission_assignment ma ON sd.mission_assignment_id = ma.id AND ma.payment_type = 'fix' "
				+ "JOIN mission_assignment_day mad ON mad.mission_assignment_id = ma.id "
				+ "JOIN mission_day md ON md.mission_id = ma.mission_id "
				+ "JOIN serviceday_status ss ON ss.serviceday_id = sd.id AND ss.status = 'CREATED' "
				+ "WHERE sd.service_id = 12052 AND sd.person_id = 2101 AND sd.plan_duration = 60"));
		String visits = market(start());
		assertTrue(visits, visits.contains("\u2752 Demo Kunde / Sonderbesuch"));
		assertTrue(visits, visits.contains("( 06:00"));

		// the next synchro takes the new rows to the portal
		loginSynchro();
		for (String table : new String[] { "mission", "mission_day", "mission_assignment", "mission_assignment_day",
				"serviceday", "serviceday_status" })
			assertTrue(table, portal.getStore().rows(table).stream().anyMatch(row -> row.containsKey(DataStore.INSERT_TS)));
	}

	@Test
	public void theChosenMarketOutlivesARecreatedAdhocScreen() throws Exception
	{
		FragmentActivity adhoc = adhocInput(start(), "06:00", true);
		clickMenu(adhoc, R.string.save);

		assertTrue(adhoc.isFinishing());
		assertEquals("-1", Database.rawQueryFirstValue("SELECT mission_number FROM mission WHERE service_id = 12052"));
	}

	@Test
	public void flexVisitFromTheDrawerIsPlanned() throws Exception
	{
		FragmentActivity flex = flexInput(start());
		clickMenu(flex, R.string.save);

		assertTrue(flex.isFinishing());
		Serviceday serviceday = Dao.readObject(Serviceday.class,
				"SELECT * FROM serviceday WHERE flex_mission_assignment_id = 12072 AND id <> 12111");
		assertEquals(today(), serviceday.getPlanDate());
		assertEquals(45, serviceday.getPlanDuration().intValue());
		assertEquals(ServicedayStatus.STATUS.CREATED.name(), Database.rawQueryFirstValue(
				"SELECT status FROM serviceday_status WHERE serviceday_id = ?", "" + serviceday.getId()));
		assertTrue(market(start()).contains("\u2752 Demo Kunde / Flexbesuch"));
	}

	@Test
	public void datesOutsideTheRulesAreRefused() throws Exception
	{
		StartActivity start = start();
		FastMissionActivity fast = openFastMission(start);
		String[][] fastCases = { { "", null, "choose_date" }, { day(0), "no", "please_confirm" },
				{ day(70), null, "plan_date_to_far_in_future" }, { day(35), null, "fast_mission_timeframe" },
				{ day(11), null, "fast_mission_absent" } };
		for (String[] c : fastCases)
		{
			check(fast, c[1] == null);
			setText(fast, 0, c[0]);
			assertRefused(fast, R.string.accept, c[2]);
		}

		FragmentActivity adhoc = adhocInput(start, "06:00", false);
		String[][] adhocCases = { { "", "06:00", "choose_date" }, { day(-1), "06:00", "no_visit_for_past" },
				{ day(0), "", "choose_time_from" }, { day(70), "06:00", "plan_date_to_far_in_future" } };
		for (String[] c : adhocCases)
		{
			setText(adhoc, 1, c[1]);
			setText(adhoc, 0, c[0]);
			assertRefused(adhoc, R.string.save, c[2]);
		}
		setText(adhoc, 0, day(0));
		setText(adhoc, 1, "06:00");
		setText(adhoc, 2, "05:00");
		assertRefused(adhoc, R.string.save, "time_from_before_time_to");
		setText(adhoc, 2, "07:00");
		clickMenu(adhoc, R.string.save);
		adhoc = adhocInput(start, "08:00", false);
		assertRefused(adhoc, R.string.save, "double_adhoc_mission");

		FragmentActivity flex = flexInput(start);
		String[][] flexCases = { { "", "choose_date" }, { day(-1), "no_visit_for_past" },
				{ day(25), "error_plan_date_assignment" }, { day(11), "fast_mission_absent" },
				{ day(16), "error_existing_serviceday" } };
		for (String[] c : flexCases)
		{
			setText(flex, 0, c[0]);
			assertRefused(flex, R.string.save, c[1]);
		}
	}

	@Test
	public void hourLimitsOfThePersonAreKept() throws Exception
	{
		StartActivity start = start();
		FragmentActivity adhoc = adhocInput(start, "08:00", false);
		setText(adhoc, 2, "19:00");
		clickMenu(adhoc, R.string.save);
		assertEquals(adhoc.getString(R.string.assignment_exceeds_person_day_limit, "10:00", "1:00"),
				ShadowToast.getTextOfLatestToast());

		// 12 421 minutes of limited services on another day of this month: the fast mission's hour is a minute too many
		Calendar other = Calendar.getInstance();
		other.setTime(today());
		other.set(Calendar.DAY_OF_MONTH, other.get(Calendar.DAY_OF_MONTH) == 1 ? 2 : 1);
		Serviceday full = new Serviceday();
		full.setPlaceId(8042L);
		full.setServiceId(12052L);
		full.setPersonId(2101L);
		full.setPlanDate(other.getTime());
		full.setPlanDuration(207 * 60 + 1);
		Dao.save(full);
		FastMissionActivity fast = openFastMission(start);
		check(fast, true);
		clickMenu(fast, R.string.accept);
		assertEquals(fast.getString(R.string.assignment_exceeds_person_month_limit, "208:00", "0:01"),
				ShadowToast.getTextOfLatestToast());
		assertFalse(fast.isFinishing());
	}

	// --- the screens, as the start screen opens them

	private static StartActivity start()
	{
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		idle();
		return start;
	}

	/** The visits of the market on today's page. */
	private static String market(StartActivity start)
	{
		ListView markets = DayOverviewTest.todaysPage(start).getListView();
		return DayOverviewTest.texts(markets.getAdapter().getView(position(markets, MARKET), null, markets));
	}

	/** Today's page → the market → its "?" visit. */
	private static FastMissionActivity openFastMission(StartActivity start)
	{
		ListView markets = DayOverviewTest.todaysPage(start).getListView();
		click(markets, position(markets, MARKET));
		Fragment visits = start.getSupportFragmentManager().findFragmentById(R.id.container);
		ListView list = visits.getView().findViewById(R.id.listView);
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (((Visit) list.getAdapter().getItem(i)).fast_mission == 1)
				click(list, i);
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(FastMissionActivity.class.getName(), intent.getComponent().getClassName());
		FastMissionActivity fast = Robolectric.buildActivity(FastMissionActivity.class, intent).setup().get();
		idle();
		return fast;
	}

	/** Drawer "add visit" → the market → (the screen recreated, if asked) → the ad-hoc service → the input with its start time. */
	private static FragmentActivity adhocInput(StartActivity start, String from, boolean recreate)
	{
		ActivityController<AdhocActivity> controller = drawer(start, R.string.add_visit, AdhocActivity.class);
		FragmentActivity adhoc = controller.get();
		((SearchView) adhoc.findViewById(R.id.searchView)).setQuery("Hauptstr", true);
		ListView places = adhoc.findViewById(R.id.listView);
		assertEquals(1, places.getAdapter().getCount());
		click(places, position(places, MARKET));
		if (recreate)
		{
			adhoc = controller.recreate().get();
			idle();
		}
		ListView services = adhoc.findViewById(R.id.listView);
		services.setItemChecked(position(services, "Demo Kunde / Sonderbesuch"), true);
		clickMenu(adhoc, R.string.save);
		setText(adhoc, 1, from);
		return adhoc;
	}

	/** Drawer "add flex visit" → the assignment → the date input. */
	private static FragmentActivity flexInput(StartActivity start)
	{
		FragmentActivity flex = drawer(start, R.string.add_flex_visit, FlexMissionAssignmentActivity.class).get();
		ListView assignments = flex.findViewById(R.id.listView);
		click(assignments, position(assignments, MARKET));
		return flex;
	}

	private static <T extends Activity> ActivityController<T> drawer(StartActivity start, int entry, Class<T> type)
	{
		ListView menu = start.findViewById(R.id.drawer);
		click(menu, position(menu, start.getString(entry)));
		Intent intent = shadowOf(start).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		ActivityController<T> activity = Robolectric.buildActivity(type, intent).setup();
		idle();
		return activity;
	}

	// --- helpers

	private static void assertRefused(FragmentActivity activity, int menu, String message) throws Exception
	{
		clickMenu(activity, menu);
		String toast = ShadowToast.getTextOfLatestToast();
		String expected = activity.getString(R.string.class.getField(message).getInt(null));
		assertTrue(message + ": " + toast, toast.startsWith(expected.substring(0, Math.min(expected.length(), 20))));
		assertFalse(activity.isFinishing());
	}

	private static void clickMenu(Activity activity, int title)
	{
		Menu menu = shadowOf(activity).getOptionsMenu();
		for (int i = 0; i < menu.size(); i++)
			if (activity.getString(title).equals(menu.getItem(i).getTitle().toString()))
			{
				activity.onMenuItemSelected(Window.FEATURE_OPTIONS_PANEL, menu.getItem(i));
				idle();
				return;
			}
		fail("no menu item " + activity.getString(title));
	}

	private static int position(ListView list, String text)
	{
		for (int i = 0; i < list.getAdapter().getCount(); i++)
			if (DayOverviewTest.texts(list.getAdapter().getView(i, null, list)).contains(text))
				return i;
		throw new AssertionError("no row " + text);
	}

	private static void click(ListView list, int position)
	{
		list.performItemClick(list.getAdapter().getView(position, null, list), position, list.getAdapter().getItemId(position));
		idle();
	}

	private static void check(Activity activity, boolean checked)
	{
		((CheckBox) find(activity.getWindow().getDecorView(), CheckBox.class, new int[] { 0 })).setChecked(checked);
	}

	/** Types into the n-th input field on the screen. */
	private static void setText(Activity activity, int n, String text)
	{
		((EditText) find(activity.getWindow().getDecorView(), EditText.class, new int[] { n })).setText(text);
	}

	private static View find(View view, Class<? extends View> type, int[] n)
	{
		if (type.isInstance(view) && view.isShown() && n[0]-- == 0)
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
			{
				View found = find(((ViewGroup) view).getChildAt(i), type, n);
				if (found != null)
					return found;
			}
		return null;
	}

	private static String day(int offset)
	{
		return new SimpleDateFormat("dd.MM.yyyy", Locale.GERMANY).format(new DateTime().add(DateTimeUnits.DAY, offset).getDate());
	}

	private static java.util.Date today()
	{
		return new DateTime().truncateTime().getDate();
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
