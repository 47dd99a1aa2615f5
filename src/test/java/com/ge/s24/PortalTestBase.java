package com.ge.s24;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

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
import org.robolectric.RobolectricTestRunner;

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
}
