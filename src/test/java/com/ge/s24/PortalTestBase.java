package com.ge.s24;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ge.s24.synchro.AndroidSynchroHandlerS24;
import com.mc.framework.McApplication;
import com.mc.framework.synchro.AndroidSynchroHandler;
import com.mc.framework.synchro.OnSynchroEventListener;

import java.io.File;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import moco.p2s.client.SynchroHandler;
import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.protocol.TodoRequest;

import org.json.simple.JSONObject;
import org.json.simple.parser.JSONParser;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import portal.stub.DataStore;
import portal.stub.PortalServer;

/**
 * Base of the tests that run against the portal stand-in: starts it on the port of the app's portal URL asset
 * with a fresh copy of its demo data, and stops it afterwards.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class PortalTestBase
{
	public static final String DEMO_USER = "demo";
	public static final String DEMO_PASSWORD = "demo";

	protected PortalServer portal;

	@Before
	public void startPortal() throws Exception
	{
		String url = new String(Files.readAllBytes(new File("src/main/assets/portalUrl/portal_url.txt").toPath()),
				StandardCharsets.UTF_8).trim();
		portal = new PortalServer(new URL(url).getPort(), PortalServer.copyDemoData()).start();
		// a normal permission of the manifest: a device grants it at install
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE);
		// FileProvider keeps the paths of the first test's files dir; each test has its own
		Field paths = FileProvider.class.getDeclaredField("sCache");
		paths.setAccessible(true);
		((Map<?, ?>) paths.get(null)).clear();
	}

	@After
	public void stopPortal() throws Exception
	{
		portal.stop();
		// the handler holds this test's application configuration
		Field instance = AndroidSynchroHandler.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
	}

	/**
	 * Sets a key of the stand-in's synchro.json to a JSON value (e.g. the todos its login answer adds).
	 */
	@SuppressWarnings("unchecked")
	protected void configurePortal(String key, String json) throws Exception
	{
		JSONObject config = portal.getStore().getConfig();
		config.put(key, new JSONParser().parse(json));
		Files.write(new File(portal.getStore().getDir(), "synchro.json").toPath(), config.toJSONString().getBytes(StandardCharsets.UTF_8));
	}

	/**
	 * Waits for the end of the synchro the app's code started (its thread, so all listeners were told) and runs
	 * the UI work they posted.
	 */
	public static void awaitSynchroEnd() throws Exception
	{
		Field thread = SynchroHandler.class.getDeclaredField("thread");
		thread.setAccessible(true);
		((Thread) thread.get(AndroidSynchroHandler.getInstance())).join(60000);
		assertFalse(AndroidSynchroHandler.getInstance().isRunning());
		shadowOf(Looper.getMainLooper()).idle();
	}

	/**
	 * Types user and password on a new login screen (the cursor in the password field), taps the login button and
	 * waits for the end of the synchro it starts.
	 */
	public static LoginActivity login(String user, String password) throws Exception
	{
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) login.findViewById(R.id.usernameEditText)).setText(user);
		EditText passwordField = login.findViewById(R.id.passwordEditText);
		passwordField.setText(password);
		shadowOf(login).setCurrentFocus(passwordField);
		login.findViewById(R.id.loginButton).performClick();
		// the button stays off until the synchro's end reaches the screen
		if(!login.findViewById(R.id.loginButton).isEnabled())
			awaitSynchroEnd();
		return login;
	}

	/**
	 * Taps the entry of the start screen's drawer that has the given text.
	 */
	public static void clickDrawerEntry(StartActivity start, int text)
	{
		ListView drawer = start.findViewById(R.id.drawer);
		for (int i = 0; i < drawer.getAdapter().getCount(); i++)
		{
			android.view.View entry = drawer.getAdapter().getView(i, null, drawer);
			if (start.getString(text).equals(((TextView) entry.findViewById(R.id.text)).getText().toString()))
			{
				drawer.performItemClick(entry, i, drawer.getAdapter().getItemId(i));
				return;
			}
		}
		throw new AssertionError("no drawer entry " + start.getString(text));
	}

	/**
	 * Runs a login synchro as LoginActivity starts it and waits for its end.
	 */
	public static AndroidSynchroHandlerS24 synchro(String user, String password) throws InterruptedException
	{
		McApplication.setLogin(user, password);
		final CountDownLatch end = new CountDownLatch(1);
		AndroidSynchroHandlerS24 handler = AndroidSynchroHandlerS24.getInstance();
		handler.start(new TodoRequest("login", "login", new HashMap<String, String>()), new OnSynchroEventListener()
		{
			@Override
			public void onSynchroEvent(SynchroEvent event)
			{
				if(event instanceof SynchroEndEvent)
					end.countDown();
			}
		});
		assertTrue(end.await(60, TimeUnit.SECONDS));
		return handler;
	}

	/**
	 * The demo user's data on the app, as after a good login synchro.
	 */
	public static AndroidSynchroHandlerS24 loginSynchro() throws InterruptedException
	{
		AndroidSynchroHandlerS24 handler = synchro(DEMO_USER, DEMO_PASSWORD);
		assertFalse(handler.getErrorEvents().toString(), handler.isError());
		return handler;
	}

	/**
	 * Sets columns of a row of the stand-in's data; the next synchro takes the row to the app.
	 */
	@SuppressWarnings("unchecked")
	protected void change(String table, long id, Object... values)
	{
		List<JSONObject> rows = portal.getStore().rows(table);
		for (JSONObject row : rows)
			if (((Number) row.get("id")).longValue() == id)
			{
				for (int i = 0; i < values.length; i += 2)
					row.put(values[i], values[i + 1]);
				row.put(DataStore.CHANGED, portal.getStore().nextTimestamp());
			}
		portal.getStore().saveRows(table, rows);
	}

	/**
	 * Adds to a table of the stand-in's data a copy of its row with the id, with the given column values.
	 */
	@SuppressWarnings("unchecked")
	protected void addRow(String table, long id, Object... values)
	{
		List<JSONObject> rows = portal.getStore().rows(table);
		for (JSONObject row : rows)
			if (((Number) row.get("id")).longValue() == id)
			{
				JSONObject copy = new JSONObject(row);
				for (int i = 0; i < values.length; i += 2)
					copy.put(values[i], values[i + 1]);
				rows.add(copy);
				portal.getStore().saveRows(table, rows);
				return;
			}
		throw new AssertionError("no row " + id + " in " + table);
	}
}
