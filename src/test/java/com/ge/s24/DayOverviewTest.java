package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.mc.framework.date.DateTime;
import com.mc.framework.date.DateTimeUnits;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * The day pager of the start screen and a market's visits; the helpers open a market's visit list for the other
 * visit tests.
 */
public class DayOverviewTest extends PortalTestBase
{
	@Test
	public void todaysPageListsTheMarketsWithTheirVisits() throws Exception
	{
		ListView list = todaysPage(start()).getListView();

		assertEquals(2, list.getAdapter().getCount());
		View market = list.getAdapter().getView(0, null, list);
		assertEquals("Demo Markt", ((TextView) market.findViewById(R.id.placeName)).getText().toString());
		assertEquals("\u2752 Demo Kunde / Regalservice\n2:00\n       ( 08:00 bis 10:00 Uhr )\n"
				+ "\u2752 Demo Kunde / Inventur\n1:00\n       ( 10:00 bis 11:00 Uhr )\n", texts(market.findViewById(R.id.visitList)));
	}

	@Test
	public void aMarketShowsItsVisitsAndTheBriefing() throws Exception
	{
		PlaceServicedaysFragment market = openMarket(start(), "Demo Markt");
		ListView visits = market.getView().findViewById(R.id.listView);

		assertEquals("Marktstraße 1", ((TextView) market.getView().findViewById(R.id.placeStreet)).getText().toString());
		assertEquals(2, visits.getAdapter().getCount());
		View row = visits.getChildAt(0);
		assertEquals("Demo Kunde / Regalservice", ((TextView) row.findViewById(R.id.clientService)).getText().toString());
		assertEquals("08:00 - 10:00", ((TextView) row.findViewById(R.id.dateTime)).getText().toString());
		row.findViewById(R.id.buttonBriefingHead).performClick();
		assertEquals("Briefing: Regal auffüllen, Preise prüfen.", ((TextView) row.findViewById(R.id.tvBriefingContent)).getText().toString());

		market.getView().findViewById(R.id.placeInfoButton).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(fragment(market.getActivity(), PlaceInfoFragment.class) != null);
	}

	@Test
	public void aPageListsTheVisitsOfTheDateInItsTitleAfterTheDaysChanged() throws Exception
	{
		Intent intent = shadowOf(login(DEMO_USER, DEMO_PASSWORD)).getNextStartedActivity();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, intent).setup();
		shadowOf(Looper.getMainLooper()).idle();
		start.pause().stop();
		// the visit of day +15 moved to five days ago: today's page is one place further on
		Database.getDatabase().execSQL("UPDATE serviceday SET plan_date = ? WHERE id = 12111",
				new Object[] { new SimpleDateFormat(Database.DATABASE_DATE_FORMAT).format(new DateTime().truncateTime().add(DateTimeUnits.DAY, -5).getDate()) });
		start.restart().start().resume();
		shadowOf(Looper.getMainLooper()).idle();

		ViewPager pager = start.get().findViewById(R.id.pager);
		Date today = new DateTime().truncateTime().getDate();
		assertEquals(new SimpleDateFormat(start.get().getString(R.string.date_format), Locale.GERMANY).format(today),
				pager.getAdapter().getPageTitle(pager.getCurrentItem()));
		for (Fragment page : fragment(start.get(), DayOverviewFragment.class).getChildFragmentManager().getFragments())
			if (page.getUserVisibleHint())
			{
				assertEquals(today, page.getArguments().getSerializable("date"));
				assertEquals(2, ((DayListFragment) page).getListView().getAdapter().getCount());
				return;
			}
		throw new AssertionError("no page shown");
	}

	/**
	 * Logs the demo user in on the login screen and opens the start screen it starts.
	 */
	static StartActivity start() throws Exception
	{
		Intent intent = shadowOf(login(DEMO_USER, DEMO_PASSWORD)).getNextStartedActivity();
		assertEquals(StartActivity.class.getName(), intent.getComponent().getClassName());
		StartActivity activity = Robolectric.buildActivity(StartActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return activity;
	}

	static DayListFragment todaysPage(StartActivity activity)
	{
		for (Fragment page : fragment(activity, DayOverviewFragment.class).getChildFragmentManager().getFragments())
			if (page.isResumed() && new DateTime().truncateTime().getDate().equals(page.getArguments().getSerializable("date")))
				return (DayListFragment) page;
		throw new AssertionError("no page of today");
	}

	/**
	 * Taps the market on today's page and returns its visit list.
	 */
	static PlaceServicedaysFragment openMarket(StartActivity activity, String name)
	{
		shadowOf(todaysPage(activity).getListView()).clickFirstItemContainingText(name);
		shadowOf(Looper.getMainLooper()).idle();
		return fragment(activity, PlaceServicedaysFragment.class);
	}

	/**
	 * Taps the visit row of the market's list that shows the text.
	 */
	static void tapVisit(PlaceServicedaysFragment market, String text)
	{
		shadowOf((ListView) market.getView().findViewById(R.id.listView)).clickFirstItemContainingText(text);
		shadowOf(Looper.getMainLooper()).idle();
	}

	static <T extends Fragment> T fragment(FragmentActivity activity, Class<T> type)
	{
		for (Fragment f : activity.getSupportFragmentManager().getFragments())
			if (type.isInstance(f))
				return type.cast(f);
		return null;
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
}
