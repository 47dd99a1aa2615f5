package com.ge.s24.synchro;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.ge.s24.PortalTestBase;
import com.ge.s24.synchro.service.SynchroJobService;
import com.mc.framework.file.Directory;
import com.mc.framework.synchro.AndroidSynchroHandler;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.robolectric.Robolectric;

/**
 * The background synchro job.
 */
public class BackgroundSynchroTest extends PortalTestBase
{
	@Test
	public void jobSkipsWhileAnUpdateWaits() throws Exception
	{
		loginSynchro();
		File update = new File(Directory.getRoot(), "update/s24-2.0400.apk");
		update.getParentFile().mkdirs();
		Files.copy(new File(portal.getStore().getDir(), "update/s24-2.0400.apk").toPath(), update.toPath());
		SynchroJobService job = Robolectric.setupService(SynchroJobService.class);

		assertTrue(job.onStartJob(null));
		assertFalse(AndroidSynchroHandler.getInstance().isRunning());

		update.delete();
		long before = AndroidSynchroHandler.getLastSuccessfulSynchro();
		assertTrue(job.onStartJob(null));
		assertTrue(AndroidSynchroHandler.getInstance().isRunning());
		awaitSynchroEnd();
		assertTrue(AndroidSynchroHandler.getLastSuccessfulSynchro() > before);
	}
}
