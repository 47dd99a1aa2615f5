package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.mc.framework.McApplication;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

import portal.stub.SynchroEndpoint;

/**
 * The login screen: log in, the support tools and the privacy and imprint links.
 */
public class LoginActivityTest extends PortalTestBase
{
	@Test
	public void demoUserReachesTheStartScreen() throws Exception
	{
		LoginActivity login = login(DEMO_USER, DEMO_PASSWORD);

		assertEquals(StartActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
		assertEquals("ROLE_MB", Application.getUserRole());
		// the 12-hour background synchro
		assertNotNull(((JobScheduler) login.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(924141521));
	}

	@Test
	public void wrongPasswordNeverReachesTheStartScreen() throws Exception
	{
		LoginActivity login = login(DEMO_USER, "wrong");
		TextView synchroStatus = (TextView) ((ViewGroup) login.findViewById(R.id.synchroView)).getChildAt(3);
		assertEquals(SynchroEndpoint.LOGIN_REFUSED, synchroStatus.getText().toString());
		assertEquals("", status(login));
		assertNull(shadowOf(login).getNextStartedActivity());

		// after a good synchro under 3 days old the app checks the password itself
		loginSynchro();
		login = login(DEMO_USER, "wrong");
		assertEquals(login.getString(R.string.invalid_login), status(login));
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void offlineLoginOnlyWithinTwelveHoursOfAGoodSynchro() throws Exception
	{
		loginSynchro();
		shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE))
				.setActiveNetworkInfo(null);
		LoginActivity login = login(DEMO_USER, DEMO_PASSWORD);
		assertEquals(StartActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());

		McApplication.getApplicationPreferences().edit()
				.putLong("com.mc.framework.synchro.lastSuccessful", System.currentTimeMillis() - 13 * 3600 * 1000).commit();
		login = login(DEMO_USER, DEMO_PASSWORD);
		assertEquals(login.getString(R.string.get_online_before_login), shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
		assertNull(shadowOf(login).getNextStartedActivity());
	}

	@Test
	public void supportMenuOnlyWithTheRightPin() throws Exception
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		RoboMenu menu = new RoboMenu(login);
		login.onCreateOptionsMenu(menu);
		((RoboMenuItem) menu.getItem(0)).click();
		click(DialogInterface.BUTTON_NEUTRAL);
		assertEquals(login.getString(R.string.support_app_infos), title());
		((RoboMenuItem) menu.getItem(0)).click();
		click(DialogInterface.BUTTON_POSITIVE);

		AlertDialog pin = ShadowAlertDialog.getLatestAlertDialog();
		enterPin(rightPin() + 1);
		assertNotSame(pin, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(login.getString(R.string.enter_support_pin, shownNumber()), title());
		enterPin(rightPin());
		assertEquals(login.getString(R.string.support_operationen), title());
		assertEquals(5, shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getItems().length);
	}

	@Test
	public void privacyAndImprintOpenThePortalPages() throws Exception
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		for (String[] link : new String[][] { { "Datenschutz", "pages/privacy.zul" }, { "Impressum", "pages/impressum.zul" } })
		{
			ArrayList<View> views = new ArrayList<View>();
			login.getWindow().getDecorView().findViewsWithText(views, link[0], View.FIND_VIEWS_WITH_TEXT);
			views.get(0).performClick();

			Intent browser = shadowOf(login).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, browser.getAction());
			assertEquals(portal.getUrl() + link[1], browser.getDataString());
		}
	}

	private static String status(LoginActivity login)
	{
		return ((TextView) login.findViewById(R.id.statusTextView)).getText().toString();
	}

	private static String title()
	{
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString();
	}

	private static String shownNumber()
	{
		return title().replaceAll("\\D", "");
	}

	/**
	 * The number shown in the PIN dialog XOR today's ddMM.
	 */
	private static int rightPin()
	{
		return Integer.parseInt(shownNumber()) ^ Integer.parseInt(new SimpleDateFormat("ddMM").format(new Date()));
	}

	private static void enterPin(int pin)
	{
		ViewGroup field = ShadowAlertDialog.getLatestAlertDialog().findViewById(android.R.id.custom);
		((EditText) field.getChildAt(0)).setText(String.valueOf(pin));
		click(DialogInterface.BUTTON_POSITIVE);
	}

	private static void click(int button)
	{
		ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}
}
