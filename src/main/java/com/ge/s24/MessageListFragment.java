/*
 * Shows up to 20 of the user's messages, unread ones first and then newest first, leaving out
 * messages that have a noticed archive entry in users_global_noticed. Tapping a row hands that row
 * to the hosting MessageActivity, which opens a MessageFragment for it. The list is reloaded on
 * every resume. The open message stays checked after a reload, and if it has left the list the
 * first row is selected and opened instead. When the fragment is first created with a positive
 * message_id argument, onStart loads the rows and opens that message once, then zeroes the
 * argument.
 */
package com.ge.s24;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.ListFragment;

import com.ge.s24.domain.UsersGlobalNoticed;
import com.mc.framework.McApplication;
import com.mc.framework.adapter.CustomViewListAdapter;
import com.mc.framework.db.Dao;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class MessageListFragment extends ListFragment {
	/**
	 * The pattern comes from the date_format string resource and is formatted with the German
	 * locale; one instance is shared by every row.
	 */
	SimpleDateFormat sdf = new SimpleDateFormat(McApplication.getAppContext().getString(R.string.date_format), Locale.GERMANY);
	
	CustomViewListAdapter<Data> adapter = new CustomViewListAdapter<Data>() {

		@Override
		public View createView(ViewGroup parent, Data data) {
			return getLayoutInflater(parent).inflate(R.layout.item_message, parent, false);
		}

		@Override
		public void fillView(View view, Data data) {
			((TextView) view.findViewById(R.id.title)).setText(data.subject);
			((TextView) view.findViewById(R.id.date)).setText(sdf.format(data.sent));
			// A null read_stamp means the message has not been read yet, so the plain mail icon is
			// shown.
			if (data.read_stamp == null)
				((ImageView) view.findViewById(R.id.message)).setImageResource(R.drawable.ic_mail);
			else
				((ImageView) view.findViewById(R.id.message)).setImageResource(R.drawable.ic_mail_read);
			// Any of the five attachment slots holding a non-empty name shows the clip icon.
			// Otherwise a transparent image is set, so a reused row loses an icon it showed
			// before.
			if ((data.attachment1 != null && !data.attachment1.isEmpty())
					|| (data.attachment2 != null && !data.attachment2.isEmpty())
					|| (data.attachment3 != null && !data.attachment3.isEmpty())
					|| (data.attachment4 != null && !data.attachment4.isEmpty())
					|| (data.attachment5 != null && !data.attachment5.isEmpty())) {
				((ImageView) view.findViewById(R.id.attachment)).setImageResource(R.drawable.ic_attachment);
			} else {
				((ImageView) view.findViewById(R.id.attachment)).setImageResource(android.R.color.transparent);
			}
		}
	};
	/**
	 * The row opened last, set by onListItemClick; reloadData uses it to restore the checked row.
	 */
	private Data currentOpenMessage;
	/**
	 * True only when onCreate ran without saved state, so the message_id argument is honoured only
	 * on a fresh creation.
	 */
	private boolean isNew;
	
	/**
	 * A messageId of 0 or less opens nothing, because onStart only acts when the id is greater
	 * than 0.
	 */
	public static MessageListFragment newInstance(long messageId) {
		Bundle args = new Bundle();
		args.putLong("message_id", messageId);
		MessageListFragment f = new MessageListFragment();
		f.setArguments(args);
		return f;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setListAdapter(adapter);
		isNew = savedInstanceState == null;
	}
	
	@Override
	public void onListItemClick(ListView l, View v, int position, long id) {
		currentOpenMessage = adapter.getItem(position);
		((MessageActivity)getActivity()).openDetailFragment(MessageFragment.newInstance(currentOpenMessage));
	}
	
	@Override
	public void onResume() {
		super.onResume();
		reloadData();
	}
	
	public void reloadData() {
		adapter.clear();
		// The CASE gives unread rows 1 and read rows 0, and DESC puts the 1s first. Inside each
		// group the newest sent comes first, and only 20 rows are kept, so an older message can be
		// absent from the list.
		adapter.addAll(Dao.readContainerObjects(Data.class, "SELECT"
				+ "  m.id, m.subject, m.text,"
				+ "  m.sent,"
				+ "  m.attachment1,"
				+ "  m.attachment2,"
				+ "  m.attachment3,"
				+ "  m.attachment4,"
				+ "  m.attachment5,"
				+ "  mu.read_stamp,"
				+ "  mu.id message_user_id,"
				+ "  m.inactive "
				+ "FROM message m "
				+ "JOIN message_user mu "
				+ "  ON m.id = mu.message_id "
				+ " AND mu.deleted = 0 "
				+ "WHERE m.deleted = 0 "
				+ "  AND NOT EXISTS ( "
				+ "SELECT ugn.id "
				+ " FROM users_global_noticed ugn "
				+ "WHERE ugn.reference_id = m.id "
				+ "  AND ugn.deleted = 0 "
				+ "  AND ugn.noticed_stamp IS NOT NULL "
				+ "  AND ugn.type = '" + UsersGlobalNoticed.Type.MESSAGE_ARCHIVE.name() + "' "
				+ ") "
				+ "ORDER BY CASE WHEN mu.read_stamp IS NULL THEN 1 ELSE 0 END DESC, "
				+ "m.sent DESC " 
				+ "LIMIT 20"));
		// With nothing opened yet, the reload leaves the selection alone.
		if(currentOpenMessage != null){
			int i=0;
			for(Data data: adapter.getList()){
				// The ids are Longs, so they are compared with equals.
				if(data.id.equals(currentOpenMessage.id)){
					getListView().setItemChecked(i, true);
					return;
				}
				i++;
			}
			// add selection if size > 0
			if(adapter.getList().size() > 0){
				// The open message is no longer among the 20 rows, so the first row is checked and
				// opened; this also replaces currentOpenMessage.
				getListView().setItemChecked(0, true);
				onListItemClick(getListView(), getListView(), 0, 0);
			}
		}
	}
	
	@Override
	public void onStart() {
		super.onStart();
		setEmptyText(getActivity().getString(R.string.no_messages));
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		// Runs before onResume's reload, so the rows searched by openMessage are loaded here.
		if (isNew) {
			long messageId = getArguments().getLong("message_id");
			if (messageId > 0) {
				reloadData();
				openMessage(messageId);
				// isNew stays true for the fragment's lifetime, so zeroing the argument stops
				// later onStart calls from reopening the same message.
				getArguments().putLong("message_id", 0);
			}
		}
	}
	
	public void openMessage(long messageId) {
		int i=0;
		for(Data data: adapter.getList()){
			if(data.id == messageId){
				getListView().setItemChecked(i, true);
				onListItemClick(getListView(), getListView(), i, 0);
				break;
			}
			i++;
		}
	}
	
	/**
	 * One joined message and message_user row; the field names match the query's columns,
	 * including the message_user_id alias. MessageFragment.newInstance receives an instance.
	 */
	public static class Data implements Serializable {
		private static final long serialVersionUID = 1L;
		
		public Long id;
		
		public Long message_user_id;
		
		public String subject;
		
		public String text;
		
		public String inactive;
		
		public Date sent;
		
		public Date read_stamp;
		
		public String attachment1;
		
		public String attachment2;
		
		public String attachment3;
		
		public String attachment4;
		
		public String attachment5;
	}
}
