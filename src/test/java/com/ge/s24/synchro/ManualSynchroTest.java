package com.ge.s24.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.ge.s24.PortalTestBase;
import com.ge.s24.PreSynchroActivity;
import com.ge.s24.R;
import com.ge.s24.StartActivity;
import com.ge.s24.SynchroActivity;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Serviceday;
import com.mc.framework.date.DateTime;
import com.mc.framework.db.Dao;
import com.mc.framework.synchro.AndroidSynchroHandler;

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The synchro by hand from the start screen's drawer, and its cancel button.
 */
public class ManualSynchroTest extends PortalTestBase
{
	@Test
	public void manualSynchroSendsTheFinishedVisitAndMarksItSent() throws Exception
	{
		loginSynchro();
		Serviceday visit = Dao.read(8102L, Serviceday.class);
		Date today = new DateTime().truncateTime().getDate();
		visit.setRealDate(today);
		visit.setRealTimeFrom(new DateTime().truncateTime().setHourOfDay(10).getDate());
		visit.setRealTimeTo(new DateTime().truncateTime().setHourOfDay(11).getDate());
		Dao.save(visit);
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		shadowOf(Looper.getMainLooper()).idle();

		clickDrawerEntry(start, R.string.synchronisation);
		PreSynchroActivity preSynchro = Robolectric.buildActivity(PreSynchroActivity.class,
				shadowOf(start).getNextStartedActivity()).setup().get();
		assertEquals(1, ((ListView) preSynchro.findViewById(R.id.listView)).getAdapter().getCount());
		preSynchro.onSynchro(null);
		SynchroActivity synchro = Robolectric.buildActivity(SynchroActivity.class,
				shadowOf(preSynchro).getNextStartedActivity()).setup().get();
		awaitSynchroEnd();

		assertEquals(View.VISIBLE, synchro.findViewById(R.id.button).getVisibility());
		JSONObject sent = null;
		for (JSONObject row : portal.getStore().rows("serviceday"))
			if (((Number) row.get("id")).longValue() == 8102)
				sent = row;
		assertTrue(sent.toString(), ((String) sent.get("real_date")).startsWith(new SimpleDateFormat("yyyy-MM-dd").format(today)));
		assertFalse(ServicedayDao.hasUnsynchedServicedays());
	}

	@Test
	public void cancelEndsTheRunWithTheAbortMessageAtThePortal() throws Exception
	{
		loginSynchro();
		awaitSynchroEnd();
		long lastSuccessful = AndroidSynchroHandler.getLastSuccessfulSynchro();
		SynchroActivity synchro;
		// the stand-in's data step waits for its store: the run stays in its data todo meanwhile
		synchronized (portal.getStore())
		{
			synchro = Robolectric.buildActivity(SynchroActivity.class).setup().get();
			View cancel = synchro.findViewById(R.id.btnCancel);
			for (int i = 0; i < 500 && cancel.getVisibility() != View.VISIBLE; i++)
			{
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			PreSynchroActivity preSynchro = Robolectric.buildActivity(PreSynchroActivity.class).setup().get();
			preSynchro.onSynchro(null);
			assertEquals(preSynchro.getString(R.string.please_wait_until_synchro_finished), ShadowToast.getTextOfLatestToast());

			cancel.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		awaitSynchroEnd();

		assertEquals("Synchro abgebrochen", portal.getStore().received("abortMessageToServer").get(0).get("msg"));
		assertTrue(AndroidSynchroHandler.getInstance().isError());
		assertEquals(lastSuccessful, AndroidSynchroHandler.getLastSuccessfulSynchro());
		assertEquals(View.GONE, synchro.findViewById(R.id.btnCancel).getVisibility());
		assertEquals(View.VISIBLE, synchro.findViewById(R.id.button).getVisibility());
	}

	@Test
	public void theLateEndOfACancelledRunLeavesTheNextRunAlone() throws Exception
	{
		loginSynchro();
		awaitSynchroEnd();
		synchronized (portal.getStore())
		{
			View cancel = Robolectric.buildActivity(SynchroActivity.class).setup().get().findViewById(R.id.btnCancel);
			for (int i = 0; i < 500 && cancel.getVisibility() != View.VISIBLE; i++)
			{
				Thread.sleep(10);
				shadowOf(Looper.getMainLooper()).idle();
			}
			cancel.performClick();
			ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
		}
		awaitSynchroEnd();
		AndroidSynchroHandler handler = AndroidSynchroHandler.getInstance();
		synchronized (portal.getStore())
		{
			Robolectric.buildActivity(SynchroActivity.class).setup();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(21));
		}
		assertSame(handler, AndroidSynchroHandler.getInstance());
		awaitSynchroEnd();
		assertFalse(handler.getErrorEvents().toString(), handler.isError());
	}

	@Test
	public void backLeavesTheRecreatedScreenOfAnEndedSynchro() throws Exception
	{
		loginSynchro();
		ActivityController<SynchroActivity> synchro = Robolectric.buildActivity(SynchroActivity.class).setup();
		awaitSynchroEnd();
		synchro.recreate().get().onBackPressed();
		assertTrue(ShadowToast.getTextOfLatestToast(), synchro.get().isFinishing());
	}
}
