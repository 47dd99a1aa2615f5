/*
 * Hosts the message screens, starting with the list fragment and opening a message's details. In a
 * single-pane layout, details replace the list; in a layout with a detail container, they fill
 * that pane. The static checkForNewMessage queries the local database for unread messages. When
 * one is found, it shows a dialog that can only be left through its button, which starts this
 * activity with that message id.
 */
package com.ge.s24;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.util.AutoLogout;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

public class MessageActivity extends FragmentActivity {

	/**
	 * 30 * 60 * 1000 ms is 1,800,000 ms, that is 30 minutes.
	 */
	public static final long MESSAGE_REMINDER_TIMEOUT = 30 * 60 * 1000;
	/**
	 * Selects the ids of undeleted messages that have an undeleted message_user link with no read
	 * stamp.
	 */
	public static final String sql = "SELECT m.id "
			+ "FROM message m "
			+ "JOIN message_user mu "
			+ "  ON m.id = mu.message_id "
			+ " AND mu.deleted = 0 "
			+ "WHERE m.deleted = 0 "
			+ "  AND mu.read_stamp IS NULL";

	public static void checkForNewMessage(final Context ctx) {

		Long lastMessageDialog = McApplication.getApplicationPreferences().getLong(
				"lastMessageDialog", 0);

		// Only one id is used. A null result means nothing is unread, so no dialog is shown.
		final String id = Database.rawQueryFirstValue(sql);

		if (id != null) {

			new AlertDialog.Builder(ctx)
					.setTitle(R.string.neue_nachricht)
					.setMessage(R.string.new_message_info)
					.setIcon(R.drawable.ic_mail)
					.setCancelable(false)
					.setPositiveButton(R.string.show,
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(
										DialogInterface dialog, int which) {
									Intent intent = new Intent(ctx,
											MessageActivity.class);
									// The id comes from the query as text and is converted to a
									// Long for the extra that onCreate reads.
									intent.putExtra("message_id", Long.valueOf(id));
									ctx.startActivity(intent);
									dialog.dismiss();
								}
							}).create().show();
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.two_fragment_activity);

		getActionBar().setTitle("");
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);

		// On recreation, the fragment manager restores the fragments itself; adding the list again
		// would create a duplicate.
		if (savedInstanceState != null) {
			return;
		}

		MessageListFragment listFragment = MessageListFragment.newInstance(getIntent()
				.getLongExtra("message_id", 0));
		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();
		transaction.add(R.id.container, listFragment);
		transaction.commit();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			onBackPressed();
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		AutoLogout.setLastActive();
		super.onPause();

	}

	public void reloadData() {
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.container);
		// In single-pane mode, the container may hold a detail fragment instead of the list, and
		// then nothing is reloaded.
		if (fragment instanceof MessageListFragment) {
			((MessageListFragment) getSupportFragmentManager().findFragmentById(
					R.id.container)).reloadData();
		}
	}

	public void openDetailFragment(Fragment fragment) {

		FragmentManager fManager = getSupportFragmentManager();
		FragmentTransaction transaction = fManager.beginTransaction();

		// With no detail pane, the detail replaces the list and goes on the back stack, so back
		// returns to the list. With a detail pane, it replaces only that pane.
		if (findViewById(R.id.detailContainer) == null) {
			transaction.replace(R.id.container, fragment).addToBackStack(null);
		} else {
			transaction.replace(R.id.detailContainer, fragment);
		}
		transaction.commit();
	}

}
