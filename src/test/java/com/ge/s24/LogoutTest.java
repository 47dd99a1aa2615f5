package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;

import com.ge.s24.util.AutoLogout;
import com.mc.framework.McApplication;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Logout from the start screen and the automatic logout.
 */
public class LogoutTest extends PortalTestBase
{
	@Test
	public void logoutFromTheDrawerReturnsToLogin() throws Exception
	{
		Intent started = shadowOf(login(DEMO_USER, DEMO_PASSWORD)).getNextStartedActivity();
		StartActivity start = Robolectric.buildActivity(StartActivity.class, started).setup().get();

		clickDrawerEntry(start, R.string.logout);
		AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.m_chten_sie_sich_wirklich_ausloggen_), shadowOf(confirm).getMessage());
		assertFalse(start.isFinishing());
		confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertTrue(start.isFinishing());
		assertLoginShown(shadowOf(start).getNextStartedActivity());
	}

	@Test
	public void automaticLogoutAfterFiveHoursWithoutActivity() throws Exception
	{
		Intent started = shadowOf(login(DEMO_USER, DEMO_PASSWORD)).getNextStartedActivity();
		ActivityController<StartActivity> start = Robolectric.buildActivity(StartActivity.class, started).setup();
		start.pause().stop();
		start.restart().start().resume();
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

		start.pause().stop();
		// the last activity 5 hours ago
		McApplication.getApplicationPreferences().edit()
				.putLong("AutoLogoutTimeout", System.currentTimeMillis() - AutoLogout.TIMEOUT - 1000).commit();
		start.restart().start().resume();

		Intent logout = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		assertTrue(logout.getBooleanExtra("logout", false));
		// a new task in place of the old one: the start screen is finished with it
		int clearTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
		assertEquals(clearTask, logout.getFlags() & clearTask);
		assertLoginShown(logout);
	}

	/**
	 * The intent opens the login screen, which stays and shows the user's name.
	 */
	private static void assertLoginShown(Intent intent)
	{
		assertEquals(LoginActivity.class.getName(), intent.getComponent().getClassName());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
		assertFalse(login.isFinishing());
		assertEquals(DEMO_USER, ((EditText) login.findViewById(R.id.usernameEditText)).getText().toString());
	}
}
