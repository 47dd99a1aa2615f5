package com.ge.s24.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.ge.s24.Application;
import com.ge.s24.LoginActivity;
import com.ge.s24.PortalTestBase;
import com.ge.s24.util.UpdateS24;
import com.mc.framework.db.Database;
import com.mc.framework.file.Directory;

import java.io.File;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * An update todo of the portal downloads a newer app package; the login then starts its installer.
 */
public class UpdateTest extends PortalTestBase
{
	@Test
	public void updateTodoDownloadsTheNewAppAndLoginStartsItsInstaller() throws Exception
	{
		// the app start recorded the installed version
		assertEquals(309, Application.getLastVersionCode());
		assertFalse(UpdateS24.isUpdateAvailable());
		configurePortal("todos", "[{\"protocol\":\"update\",\"action\":\"download\",\"params\":{\"path\":\""
				+ new File(Directory.getRoot(), "update") + "\",\"filename\":\"s24-2.0400.apk\"}}]");

		LoginActivity login = login(DEMO_USER, DEMO_PASSWORD);

		assertTrue(UpdateS24.isUpdateAvailable());
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		Intent install = shadowOf(login).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertFalse(login.isFinishing());
	}

	@Test
	public void resetTodoEmptiesTheDatabaseAndLeavesItWritable() throws Exception
	{
		loginSynchro();
		configurePortal("todos", "[{\"protocol\":\"update\",\"action\":\"reset_database\",\"params\":{}}]");
		loginSynchro();

		assertEquals("0", Database.rawQueryFirstValue("SELECT count(*) FROM users_global"));
		configurePortal("todos", "[]");
		loginSynchro();
		assertEquals("1", Database.rawQueryFirstValue("SELECT count(*) FROM users_global WHERE username = ?", DEMO_USER));
	}
}
