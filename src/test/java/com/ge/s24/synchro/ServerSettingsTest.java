package com.ge.s24.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.ge.s24.PortalTestBase;
import com.ge.s24.SynchroActivity;
import com.ge.s24.util.Settings;
import com.mc.framework.config.LauncherConfig;

import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/**
 * Device settings, questions and error reports driven by the portal's todos.
 */
public class ServerSettingsTest extends PortalTestBase
{
	private static final String INFO_TODO = "[{\"protocol\":\"info\",\"action\":\"all\",\"params\":{}}]";

	@Test
	public void infoTodoWritesTheLauncherValueAndThePreferences() throws Exception
	{
		configurePortal("todos", INFO_TODO);
		configurePortal("info", "{\"com.mc.launcher.config.LAUNCHER_ADD\":\"{\\\"package\\\":\\\"com.example.scanner\\\"}\","
				+ "\"" + Settings.BLUETOOTH_SCANNER_ENABLED + "\":true}");

		loginSynchro();

		List<Intent> broadcasts = shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents();
		Intent launcher = broadcasts.get(broadcasts.size() - 1);
		assertEquals(LauncherConfig.ACTION_LAUNCHER_ADD, launcher.getAction());
		assertEquals("com.example.scanner", launcher.getStringExtra("package"));
		assertTrue(Settings.isBluetoothScannerEnabled());
		assertEquals("309", portal.getStore().received("info").get(0).get("android.app.versionCode"));
	}

	@Test
	public void unexpectedExceptionOfARunIsReportedToThePortal() throws Exception
	{
		configurePortal("todos", INFO_TODO);
		configurePortal("info", "{\"com.mc.launcher.config.WHITELIST_ADD\":\"kein JSON\"}");

		assertTrue(synchro(DEMO_USER, DEMO_PASSWORD).isError());

		assertTrue(((String) portal.getStore().received("error").get(0).get("error")).contains("IllegalArgumentException"));
	}

	@Test
	public void chooseTodoAsksInTheSynchroViewAndSendsTheAnswer() throws Exception
	{
		loginSynchro();
		configurePortal("todos", "[{\"protocol\":\"choose\",\"action\":\"all\",\"params\":{}}]");
		configurePortal("choose", "{\"question\":\"Neues Gerät einrichten?\",\"answers\":{\"yes\":\"Ja\",\"later\":\"Später\"}}");

		Robolectric.buildActivity(SynchroActivity.class).setup();
		AlertDialog question = null;
		for (int i = 0; i < 500 && question == null; i++)
		{
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
			question = ShadowAlertDialog.getLatestAlertDialog();
		}
		assertEquals("Neues Gerät einrichten?", shadowOf(question).getTitle().toString());
		shadowOf(question).clickOnItem(Arrays.asList(shadowOf(question).getItems()).indexOf("Später"));
		awaitSynchroEnd();
		assertEquals("later", portal.getStore().received("choose").get(0).get("answer"));

		// a background run cannot ask
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
		BackgroundSynchro.startBackgroundSynchro();
		awaitSynchroEnd();
		assertEquals("Choose Protocol not supported from NotificationSynchro", portal.getStore().received("choose").get(1).get("answer"));
		assertNotNull(((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE))
				.getNotificationChannel("s24SyncChannel"));
	}
}
