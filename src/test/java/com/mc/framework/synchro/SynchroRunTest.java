package com.mc.framework.synchro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ge.s24.Application;
import com.ge.s24.domain.LogGpsSpoofing;
import com.ge.s24.synchro.AndroidSynchroHandlerS24;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.file.Directory;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import moco.p2s.client.events.SynchroEndEvent;
import moco.p2s.client.events.SynchroEvent;
import moco.p2s.client.protocol.TodoRequest;

import org.json.simple.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import portal.stub.PortalServer;
import portal.stub.SynchroEndpoint;

/**
 * Synchro runs of the app against the portal stand-in (on the port of the app's portal URL asset).
 */
@RunWith(RobolectricTestRunner.class)
public class SynchroRunTest
{
	private PortalServer portal;

	@Before
	public void startPortal() throws Exception
	{
		portal = new PortalServer(PortalServer.DEFAULT_PORT, PortalServer.copyDemoData()).start();
	}

	@After
	public void stopPortal()
	{
		portal.stop();
		// the handler holds this test's application configuration
		AndroidSynchroHandler.instance = null;
	}

	/**
	 * Starts a synchro like LoginActivity does and waits for its end.
	 */
	private static AndroidSynchroHandlerS24 synchro(String user, String password) throws InterruptedException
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

	@Test
	public void loginFillsTheUserTables() throws Exception
	{
		AndroidSynchroHandlerS24 handler = synchro("demo", "demo");

		assertFalse(handler.getErrorEvents().toString(), handler.isError());
		assertSame(handler, AndroidSynchroHandler.getInstance());
		assertEquals("ROLE_MB", Application.getUserRole());
		assertEquals("1101", Application.getUsersIds());
		assertNotNull(Application.getPersonGlobal());
	}

	@Test
	public void changedRowsAndFilesReachThePortalAndStayOnTheApp() throws Exception
	{
		synchro("demo", "demo");
		LogGpsSpoofing spoofing = new LogGpsSpoofing();
		spoofing.setIncidentDate(new Date());
		spoofing.setInfoText("mock location");
		spoofing.setServicedayId(4711L);
		long id = Dao.save(spoofing);
		File picture = new File(Directory.getRoot(), "answer-pictures-synch/2024-03/4711.jpg");
		picture.getParentFile().mkdirs();
		Files.write(picture.toPath(), new byte[] { 1, 2, 3 });

		AndroidSynchroHandlerS24 handler = synchro("demo", "demo");

		assertFalse(handler.getErrorEvents().toString(), handler.isError());
		List<JSONObject> rows = portal.getStore().rows("log_gps_spoofing");
		assertEquals(1, rows.size());
		assertEquals(id, rows.get(0).get("id"));
		assertEquals("mock location", rows.get(0).get("info_text"));
		assertArrayEquals(new byte[] { 1, 2, 3 }, Files.readAllBytes(
				new File(portal.getStore().getFromAppFiles(), "answer-pictures-synch/2024-03/4711.jpg").toPath()));
		// not sent back: a row from the server would get a negative mod stamp, the file would be there again
		assertEquals(spoofing.getModStamp(), Dao.read(id, LogGpsSpoofing.class).getModStamp());
		assertFalse(picture.exists());
	}

	@Test
	public void wrongPasswordEndsWithAnErrorAndChangesNothing() throws Exception
	{
		AndroidSynchroHandlerS24 handler = synchro("demo", "wrong");

		assertTrue(handler.isError());
		assertEquals(SynchroEndpoint.LOGIN_REFUSED, handler.getErrorEvents().get(0).getMessage());
		assertEquals("0", Database.rawQueryFirstValue("SELECT count(*) FROM users_global"));
	}
}
