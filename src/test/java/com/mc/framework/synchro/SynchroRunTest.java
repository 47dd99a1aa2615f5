package com.mc.framework.synchro;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import com.ge.s24.Application;
import com.ge.s24.PortalTestBase;
import com.ge.s24.domain.LogGpsSpoofing;
import com.ge.s24.synchro.AndroidSynchroHandlerS24;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;
import com.mc.framework.file.Directory;

import java.io.File;
import java.nio.file.Files;
import java.util.Date;
import java.util.List;

import org.json.simple.JSONObject;
import org.junit.Test;

import portal.stub.SynchroEndpoint;

/**
 * Synchro runs of the app against the portal stand-in.
 */
public class SynchroRunTest extends PortalTestBase
{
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
