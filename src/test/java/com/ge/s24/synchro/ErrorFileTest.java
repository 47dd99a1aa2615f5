package com.ge.s24.synchro;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.ge.s24.PortalTestBase;
import com.mc.framework.file.Directory;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Test;

/**
 * An uncaught exception leaves an error file in the log folder, which the next synchro uploads.
 */
public class ErrorFileTest extends PortalTestBase
{
	@Test
	public void errorFileOfAnUncaughtExceptionReachesThePortal() throws Exception
	{
		Thread crash = new Thread(new Runnable()
		{
			@Override
			public void run()
			{
				throw new IllegalStateException("Absturz im Hintergrund");
			}
		});
		crash.start();
		crash.join();
		File[] errorFiles = Directory.getLog().listFiles();
		assertTrue(errorFiles.length > 0);

		loginSynchro();

		File uploaded = new File(portal.getStore().getFromAppFiles(), "logs/" + errorFiles[0].getName());
		assertTrue(new String(Files.readAllBytes(uploaded.toPath()), StandardCharsets.UTF_8)
				.contains("IllegalStateException: Absturz im Hintergrund"));
		assertEquals(0, Directory.getLog().listFiles().length);
	}
}
