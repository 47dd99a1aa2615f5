package com.ge.s24.synchro.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.job.JobScheduler;
import android.content.Context;
import android.content.Intent;

import com.ge.s24.MessageActivity;
import com.ge.s24.PortalTestBase;
import com.ge.s24.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The job the app schedules at its start posts the "new message" notification while a message is unread.
 */
public class NotificationJobServiceTest extends PortalTestBase
{
	@Test
	public void unreadMessageGivesTheNotificationThatOpensTheMessages() throws Exception
	{
		Context app = RuntimeEnvironment.getApplication();
		JobScheduler scheduler = (JobScheduler) app.getSystemService(Context.JOB_SCHEDULER_SERVICE);
		assertEquals(6 * 60 * 60 * 1000L, scheduler.getPendingJob(924141523).getIntervalMillis());
		NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		NotificationJobService job = Robolectric.setupService(NotificationJobService.class);

		job.onStartJob(null);
		assertNull(shadowOf(notifications).getNotification(NotificationJobService.NOTIFICATION_MESSAGE_ID));

		loginSynchro();
		job.onStartJob(null);
		Notification notification = shadowOf(notifications).getNotification(NotificationJobService.NOTIFICATION_MESSAGE_ID);
		assertEquals("s24NotifyChannel", notification.getChannelId());
		assertEquals(app.getString(R.string.app_name), String.valueOf(notification.extras.getCharSequence(Notification.EXTRA_TITLE)));
		assertEquals(app.getString(R.string.neue_nachricht), notification.extras.getString(Notification.EXTRA_TEXT));
		Intent[] opens = shadowOf(notification.contentIntent).getSavedIntents();
		assertEquals(MessageActivity.class.getName(), opens[opens.length - 1].getComponent().getClassName());
	}
}
