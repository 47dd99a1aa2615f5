package com.ge.s24;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.ge.s24.util.AutoLogout;
import com.mc.framework.db.Database;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * The demo user's messages from the start screen.
 */
public class MessageActivityTest extends PortalTestBase
{
	@Test
	public void newMessageDialogOpensTheMessageAndReadingTakesItOffTheUnreadList() throws Exception
	{
		loginSynchro();
		AutoLogout.setLastActive();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();

		AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.neue_nachricht), shadowOf(dialog).getTitle());
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		Intent intent = shadowOf(start).getNextStartedActivity();
		long id = intent.getLongExtra("message_id", 0);
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, intent).setup().get();
		idle();

		MessageFragment message = (MessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(id, (long) message.message.id);
		assertNotNull(Database.rawQueryFirstValue("SELECT read_stamp FROM message_user WHERE message_id = ?", "" + id));
		long otherUnread = id == 13002 ? 13003 : 13002;
		assertEquals("" + otherUnread, Database.rawQueryFirstValue(MessageActivity.sql));
		// back in the list: the unread one first, then by date
		activity.onBackPressed();
		idle();
		assertEquals(Arrays.asList(otherUnread, id, 13001L),
				listedIds((MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container)));
	}

	@Test
	public void attachmentsOpenFromTheSynchroOrByDownloadOnlineOnlyAndArchiveHidesTheMessage() throws Exception
	{
		loginSynchro();
		AutoLogout.setLastActive();
		StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().dismiss();
		ListView menu = start.findViewById(R.id.drawer);
		for(int i = 0; i < menu.getAdapter().getCount(); i++)
		{
			View entry = menu.getAdapter().getView(i, null, menu);
			if(start.getString(R.string.message).equals(((TextView) entry.findViewById(R.id.text)).getText().toString()))
				menu.performItemClick(entry, i, i);
		}
		MessageActivity activity = Robolectric.buildActivity(MessageActivity.class, shadowOf(start).getNextStartedActivity())
				.setup().get();
		MessageListFragment list = (MessageListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		list.getListView().performItemClick(null, 0, 0);
		idle();
		MessageFragment message = (MessageFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container);
		assertEquals(13002L, (long) message.message.id);
		LinearLayout attachments = message.getView().findViewById(R.id.container);

		// from the file synchro: opens at once through the FileProvider
		attachments.getChildAt(0).performClick();
		assertEquals("content://com.ge.s24.provider/data/message-attachments/13002/Preisliste.txt",
				shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getData().toString());

		// not on the app: offline only a hint, online the download from the portal
		ConnectivityManager connectivity = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo network = connectivity.getActiveNetworkInfo();
		shadowOf(connectivity).setActiveNetworkInfo(null);
		attachments.getChildAt(1).performClick();
		assertEquals(activity.getString(R.string.please_go_online_before_donload_attachment), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
		shadowOf(connectivity).setActiveNetworkInfo(network);
		attachments.getChildAt(1).performClick();
		Intent view = null;
		for(int i = 0; i < 100 && view == null; i++)
		{
			Thread.sleep(100);
			idle();
			view = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		}
		assertEquals("content://com.ge.s24.provider/data/message-attachments/13002/Aktion.txt", view.getData().toString());
		assertEquals("Aktion ab 18.03.2024: 2 + 1 gratis\n", new String(Files.readAllBytes(message.getFile(2).toPath()), StandardCharsets.UTF_8));

		shadowOf(activity).clickMenuItem(0);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertEquals(Arrays.asList(13003L, 13001L), listedIds(list));
	}

	private static List<Long> listedIds(MessageListFragment list)
	{
		ListAdapter adapter = list.getListAdapter();
		List<Long> ids = new ArrayList<Long>();
		for(int i = 0; i < adapter.getCount(); i++)
			ids.add(((MessageListFragment.Data) adapter.getItem(i)).id);
		return ids;
	}

	private static void idle()
	{
		shadowOf(Looper.getMainLooper()).idle();
	}
}
