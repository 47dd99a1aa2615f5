package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.view.View;

import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.io.FileOutputStream;
import java.io.OutputStream;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The program's start on the host: Robolectric creates the Application of the manifest and the launcher activity
 * opens. Saves a picture of the first screen as {@code target/first-screen.png}.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartupTest extends PortalTestBase
{
	@Test
	public void launcherOpensTheLoginScreen() throws Exception
	{
		// a device with 1 GB free (Robolectric's file systems report no space, which warns of a full device)
		ShadowStatFs.registerStats(Environment.getDataDirectory(), 1 << 20, 1 << 18, 1 << 18);
		Context app = RuntimeEnvironment.getApplication();
		assertTrue(app instanceof Application);
		assertEquals(portal.getUrl() + "synchro", McApplication.getSynchroConfiguration().getUrl());
		assertEquals("0", Database.rawQueryFirstValue("SELECT count(*) FROM users_global"));
		// the notification job
		assertNotNull(((JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE)).getPendingJob(924141523));

		Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity first = Robolectric.buildActivity(Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch)
				.setup().get();

		assertTrue(first instanceof LoginActivity);
		assertNotNull(first.findViewById(R.id.usernameEditText));
		assertNotNull(first.findViewById(R.id.passwordEditText));
		assertEquals(View.GONE, first.findViewById(R.id.synchroView).getVisibility());
		View window = first.getWindow().getDecorView();
		Bitmap picture = Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888);
		window.draw(new Canvas(picture));
		try (OutputStream out = new FileOutputStream("target/first-screen.png"))
		{
			assertTrue(picture.compress(Bitmap.CompressFormat.PNG, 100, out));
		}
	}
}
