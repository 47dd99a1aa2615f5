/*
 * Lists, in a single-choice dialog, the earlier servicedays at the same service and place as the
 * given one, and opens AnswerOverviewActivity for the one chosen. A single SQL query fills the
 * list when the view is built. An empty result is replaced by one "nothing found" row.
 */
package com.ge.s24.questionaire.serviceday;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.feedback.AnswerOverviewActivity;
import com.mc.framework.db.Dao;

import java.util.List;

public class LastFeedbacksFragmentDialog extends DialogFragment implements	OnItemClickListener {

	private long servicedayId;
	private ArrayAdapter<IdString> adapter;
	
	public static LastFeedbacksFragmentDialog newInstance(long servicedayId) {
		Bundle args = new Bundle();
        args.putLong("servicedayId", servicedayId);
		LastFeedbacksFragmentDialog f = new LastFeedbacksFragmentDialog();
        f.setArguments(args);
		
		return f;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// read parent servicdayId
		servicedayId = getArguments().getLong("servicedayId");
	}
	
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		ListView listView = new ListView(getActivity());
		
		getDialog().setTitle(R.string.choose_date);
		
		// The id is bound as the query's only ? parameter, so it is passed in as a string.
		String args[] = new String[]{servicedayId+""};
		
		// A self-join in which sd is the given serviceday and sd2 is each non-deleted serviceday
		// with the same service_id and place_id, a set real_date and a real_date earlier than sd's
		// plan_date. The formatted date is aliased string, which matches IdString's field name.
		List<IdString> dates = Dao.readContainerObjects(IdString.class, 
				"SELECT sd2.id, strftime('%d.%m.%Y',sd2.real_date) string "
				+ "FROM serviceday sd JOIN serviceday sd2 "
				+ "  ON sd.service_id = sd2.service_id "
				+ " AND sd.place_id  = sd2.place_id "
				+ " AND sd2.real_date IS NOT NULL "
				+ " AND sd.plan_date > sd2.real_date "
				+ " AND sd2.deleted = 0"
				+ " WHERE sd.id = ?", args);
		
		adapter = new ArrayAdapter<IdString>(getActivity(), android.R.layout.simple_list_item_single_choice);
		
		adapter.addAll(dates);
		
		if(dates.size()==0){
			IdString i = new IdString();
			i.string = getActivity().getString(R.string.nothing_found);
			adapter.add(i);
		}
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		
		return listView;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The dialog is dismissed in every case; only rows with an id above 0 open the overview,
		// so tapping the placeholder row just closes it.
		dismiss();
		if(adapter.getItem(position).id>0){
			Intent intent = new Intent(getActivity(), AnswerOverviewActivity.class);
			intent.putExtra("servicedayId", adapter.getItem(position).id);
			startActivity(intent);
		}
	}
	
	
	/** Holds one queried row: id is the earlier serviceday's id (0 for the
	 * "nothing found" entry), string its formatted date.
	 */
	public static final class IdString {
		long id;
		String string;

		@Override
		public String toString() {
			return string;
		}
	};

}
