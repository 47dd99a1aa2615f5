package com.ge.s24;

import static com.ge.s24.DayOverviewTest.openMarket;
import static com.ge.s24.DayOverviewTest.start;
import static com.ge.s24.DayOverviewTest.tapVisit;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.widget.TextView;

import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.mc.framework.I18N;
import com.mc.framework.db.Dao;
import com.mc.framework.file.Directory;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

import org.json.simple.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.stub.PortalServer;

/**
 * Opening a visit of the demo market, and the rules that keep it closed.
 */
public class OpenVisitTest extends PortalTestBase
{
	@Test
	public void aVisitOpensItsQuestionnaire() throws Exception
	{
		PlaceServicedaysFragment market = openMarket(start(), "Demo Markt");
		tapVisit(market, "Inventur");

		Intent intent = shadowOf(market.getActivity()).getNextStartedActivity();
		assertEquals(FeedbackQuestionaireActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(8102, ((Visit) intent.getSerializableExtra("visit")).serviceday_id);
		Robolectric.buildActivity(FeedbackQuestionaireActivity.class, intent).setup();
	}

	@Test
	public void unsynchronisedFeedbackOlderThan72HoursBlocksOpening() throws Exception
	{
		StartActivity activity = start();
		Serviceday done = Dao.read(8105L, Serviceday.class);
		done.setRealDate(new Date(System.currentTimeMillis() - 4 * 24 * 3600 * 1000L));
		Dao.save(done);
		tapVisit(openMarket(activity, "Demo Markt"), "Inventur");

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.please_synch_old_feedback), message());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aVisitInsideThePaymentRunCannotBeOpened() throws Exception
	{
		portal.getStore().saveRows("payment", Arrays.asList(row("{\"id\":8301,\"organisation_id\":8001,\"active_from\":\"${today-30}\","
				+ "\"active_to\":\"${today}\",\"create_date\":\"${today}\",\"status\":\"closed\",\"deleted\":0,\"mod_user\":\"portal\",\"mod_stamp\":0}")));
		StartActivity activity = start();
		tapVisit(openMarket(activity, "Demo Markt"), "Inventur");

		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.feedback_not_possible_explaination), message());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aPendingUpdateInstallsInsteadOfOpening() throws Exception
	{
		StartActivity activity = start();
		File update = new File(Directory.getRoot(), "update/s24-2.0400.apk");
		update.getParentFile().mkdirs();
		Files.copy(new File(PortalServer.DEMO_DATA, "update/s24-2.0400.apk").toPath(), update.toPath());
		tapVisit(openMarket(activity, "Demo Markt"), "Inventur");

		assertEquals(I18N.get(I18N.I18nKey.new_update_button),
				ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).getText().toString());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	static JSONObject row(String json) throws Exception
	{
		return (JSONObject) new org.json.simple.parser.JSONParser().parse(json);
	}

	static String message()
	{
		return ((TextView) ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.message)).getText().toString();
	}
}
