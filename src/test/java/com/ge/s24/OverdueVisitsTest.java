package com.ge.s24;

import static androidx.test.platform.app.InstrumentationRegistry.getInstrumentation;
import static com.ge.s24.DayOverviewTest.fragment;
import static com.ge.s24.DayOverviewTest.start;
import static com.ge.s24.DayOverviewTest.texts;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.mc.framework.db.Database;

import java.util.Calendar;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The overdue visits of the month (ROLE_MB): yesterday's open visit of the demo market, not today's.
 */
public class OverdueVisitsTest extends PortalTestBase
{
	@Test
	public void theCounterOpensTheListOfYesterdaysOpenVisit() throws Exception
	{
		StartActivity start = start();
		TextView counter = start.findViewById(R.id.overdueVisitsText);
		if(Calendar.getInstance().get(Calendar.DAY_OF_MONTH) == 1)
		{
			// yesterday belongs to the month before: nothing of this month is overdue
			assertEquals(View.GONE, counter.getVisibility());
			return;
		}
		assertEquals(View.VISIBLE, counter.getVisibility());
		assertEquals(start.getString(R.string.overdue_visits, "1"), counter.getText().toString());

		start.findViewById(R.id.overdueVisitsClickText).performClick();
		Intent intent = shadowOf(start).getNextStartedActivity();
		OverdueVisitListActivity overdue = Robolectric.buildActivity(OverdueVisitListActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = fragment(overdue, OverdueVisitListFragment.class).getListView();
		assertEquals(1, list.getAdapter().getCount());
		Calendar yesterday = Calendar.getInstance();
		yesterday.add(Calendar.DAY_OF_MONTH, -1);
		assertEquals(OverdueVisitListFragment.sdf.format(yesterday.getTime()) + "\nDemo Markt\nMarktstraße 1\n10115 Berlin\n"
				+ "\u2752 Demo Kunde / Inventur\n1:00\n       ( 09:00 bis 10:00 Uhr )\n", texts(list.getChildAt(0)));

		shadowOf(list).performItemClick(0);
		shadowOf(Looper.getMainLooper()).idle();
		PlaceOverdueServicedaysFragment market = fragment(overdue, PlaceOverdueServicedaysFragment.class);
		assertEquals(View.INVISIBLE, market.getView().findViewById(R.id.placeInfoButton).getVisibility());
		shadowOf((ListView) market.getView().findViewById(R.id.listView)).performItemClick(0);
		intent = shadowOf(overdue).getNextStartedActivity();
		assertEquals(FeedbackQuestionaireActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8104, ((Visit) intent.getSerializableExtra("visit")).serviceday_id);

		// once the visit is done, the counter goes away when the start screen shows again
		Database.getDatabase().execSQL("UPDATE serviceday SET real_date = plan_date WHERE id = 8104");
		getInstrumentation().callActivityOnPause(start);
		getInstrumentation().callActivityOnResume(start);
		assertEquals(View.GONE, counter.getVisibility());
		assertEquals(View.GONE, start.findViewById(R.id.overdueVisitsClickText).getVisibility());
	}
}
