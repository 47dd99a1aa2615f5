/*
 * Shows one message passed in the arguments as a serialized MessageListFragment.Data. On creation
 * it stamps the message as read and asks the activity to reload the list. It also adds an archive
 * action, which writes a UsersGlobalNoticed record after confirmation. The view lists up to five
 * attachments. A click opens the local copy through a FileProvider, or starts a download into the
 * per-message directory when the device is online.
 */
package com.ge.s24;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import androidx.fragment.app.Fragment;

import com.ge.s24.domain.MessageUser;
import com.ge.s24.domain.UsersGlobalNoticed;
import com.ge.s24.util.Directory;
import com.ge.s24.util.DownloadTask;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.util.NetworkStatus;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

public class MessageFragment extends Fragment implements View.OnClickListener {


	MessageListFragment.Data message;
	SimpleDateFormat sdf = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.date_format), Locale.GERMANY);
	/**
	 * Attachments are kept at indices 1 to 5, matching the view tags set in onCreateView and the
	 * attachment numbers.
	 */
	ArrayList<String> attachments = new ArrayList<String>(6);

	public static MessageFragment newInstance(MessageListFragment.Data message) {
		Bundle bundle = new Bundle();
		bundle.putSerializable("message", message);
		MessageFragment fragment = new MessageFragment();
		fragment.setArguments(bundle);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The message is read before anything else, because every later step uses it.
		message = (com.ge.s24.MessageListFragment.Data) getArguments().get("message");
		super.onCreate(savedInstanceState);

		// Fills indices 0 to 6 with null, because the set calls below fail on an index that does
		// not exist yet.
		for (int i = 0; i <= 6; i++) {
			attachments.add(null);
		}

		attachments.set(1, message.attachment1);
		attachments.set(2, message.attachment2);
		attachments.set(3, message.attachment3);
		attachments.set(4, message.attachment4);
		attachments.set(5, message.attachment5);

		// Als gelesen markieren und Nachricht neu laden
		MessageUser mu = Dao.read(message.message_user_id, MessageUser.class);
		// Only the first opening writes a read stamp and reloads the list; later openings change
		// nothing.
		if (mu.getReadStamp() == null) {
			mu.setReadStamp(new Date());
			Dao.save(mu);
			((MessageActivity) getActivity()).reloadData();
		}

		setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(final Menu menu, MenuInflater inflater) {
		// Adds a single archive entry, shown in the action bar with its text.
		MenuItem mi = menu.add(R.string.archive);
		mi.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS
				| MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		mi.setIcon(R.drawable.ic_archive);
		super.onCreateOptionsMenu(menu, inflater);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Asks for confirmation first; the archive record is written only when the user answers
		// yes.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.archive_message)
				.setMessage(R.string.archive_message_info_text)
				.setIcon(R.drawable.ic_archive).setCancelable(true)
				.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						UsersGlobalNoticed un = new UsersGlobalNoticed();
						un.setNoticedStamp(new Date());
						// The record refers to the message id, not to the message_user id.
						un.setReferenceId(message.id);
						un.setUsersGlobalId(Application.getUserGlobalId());
						un.setTypeEnum(UsersGlobalNoticed.Type.MESSAGE_ARCHIVE);

						Dao.save(un);

						// Leaves the detail view. After the pop, this fragment may no longer be
						// attached, which is why the activity is checked for null before the
						// reload.
						getFragmentManager().popBackStackImmediate();
						if (getActivity() != null) {
							((MessageActivity) getActivity()).reloadData();
						}
					}
				}).setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// do nothing
					}
				}).create().show();

		return super.onOptionsItemSelected(item);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View view = inflater.inflate(R.layout.message_fragement, container, false);

		((TextView) view.findViewById(R.id.title)).setText(message.subject);
		((TextView) view.findViewById(R.id.date)).setText(sdf.format(message.sent));
		TextView textText = ((TextView) view.findViewById(R.id.text));
		// A non-null inactive value marks the message as invalid. It then shows a bold notice
		// followed by that text, with no attachments.
		if (message.inactive == null) {
			textText.setText(Html.fromHtml(message.text));
			LinearLayout attachmentContainer = ((LinearLayout) view
					.findViewById(R.id.container));

			for (int i = 1; i <= 5; i++) {
				String attachment = attachments.get(i);
				if (attachment != null) {
					View a = inflater.inflate(R.layout.item_message_attachment,
							container, false);
					a.setFocusable(true);
					a.setFocusableInTouchMode(true);
					a.setClickable(true);
					a.setOnClickListener(this);
					// The index stored as the tag tells onClick which attachment was chosen.
					a.setTag(i);
					((TextView) a.findViewById(R.id.title)).setText(attachment);

					attachmentContainer.addView(a);
				}
			}
		} else {
			textText.setText(Html.fromHtml("<b>"
					+ getResources().getString(R.string.message_ung_ltig) + "</b><br>"
					+ message.inactive));
		}

		return view;
	}

	/**
	 * Resolves an attachment to a file in a directory named after the message id under the app
	 * root, creating that directory if needed. It throws when the name resolves outside that
	 * directory.
	 */
	public File getFile(int index) {

		File parent = new File(Directory.getRoot(), "message-attachments"
				+ File.separator + message.id);
		if (!parent.exists()) {
			parent.mkdirs();
		}

		String name = attachments.get(index);
		File file = new File(parent, name);
		if (!isInside(parent, file)) {
			throw new IllegalArgumentException("Invalid attachment name: " + name);
		}
		return file;
	}

	private static boolean isInside(File parent, File file) {
		try {
			// The trailing separator makes a sibling directory such as "420" fail to match a base
			// of "42".
			String base = parent.getCanonicalPath() + File.separator;
			return file.getCanonicalPath().startsWith(base);
		} catch (IOException e) {
			// When the path cannot be resolved, the file is treated as outside the directory.
			return false;
		}
	}

	@Override
	public void onClick(View arg0) {
		Integer tag = (Integer) arg0.getTag();

		File f;
		try {
			f = getFile(tag);
		} catch (IllegalArgumentException e) {
			// A rejected attachment name makes the click do nothing.
			return;
		}
		if (f.exists()) {
			open(f);
		} else {
			if (!NetworkStatus.deviceIsOnline(getActivity())) {
				Toast.makeText(McApplication.getAppContext(),
						R.string.please_go_online_before_donload_attachment,
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(McApplication.getAppContext(),
						R.string.attachment_is_downloading, Toast.LENGTH_SHORT).show();

				String filename = attachments.get(tag);
				// Server attachment numbers start at 0, so with message id 42, tag 3 downloads
				// ".../messageAttachments/42/attachment2".
				String url = Application.getBaseURL() + "/download/?file="
						+ "messageAttachments/" + message.id + "/attachment"
						+ (tag - 1);
				// The local file f is handed over as the download target.
				new DownloadTask(null, filename, url, f);
			}
		}
	}

	private void open(File file) {
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// The file is shared through a content URI under the "com.ge.s24.provider" authority, so
		// the FileProvider path rules apply to it.
		intent.setDataAndType(
				FileProvider.getUriForFile(getActivity(), "com.ge.s24.provider", file),
				DownloadTask.getMimeType(Uri.fromFile(file).toString()));
		// The activity is started from the application context, which is not an activity, so the
		// new-task flag is needed.
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		// Grants the receiving app read access to the content URI.
		intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

		try {
			McApplication.getAppContext().startActivity(intent);

		} catch (ActivityNotFoundException ex) {
			Toast.makeText(McApplication.getAppContext(),
					R.string.file_type_not_supported, Toast.LENGTH_SHORT).show();
		} catch (SecurityException se) {
			Toast.makeText(McApplication.getAppContext(),
					R.string.intent_security_message, Toast.LENGTH_SHORT).show();
		}
	}
}
