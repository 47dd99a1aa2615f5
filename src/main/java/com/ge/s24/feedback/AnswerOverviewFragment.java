/*
 * Lists every non-deleted answer of one service day beneath a header that describes the visit.
 * onCreate loads the visit by the id in its arguments, then loads the answers through the static
 * read query. onCreateView turns each answer into views via AbstractAnswerViewHelper and fills the
 * header from the visit.
 */
package com.ge.s24.feedback;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.ge.s24.R;
import com.ge.s24.Visit;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.AbstractAnswerViewHelper.Answer;
import com.mc.framework.db.Dao;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class AnswerOverviewFragment extends Fragment {

	private Visit visit;
	private List<Answer>  answers = new  ArrayList<Answer>();
	
	
	/**
	 * Joins the service day to its answers where deleted = 0, and each answer to its question. It
	 * selects id, question text, type, category, char_value as answer and the service day id,
	 * ordered by the answer's sort_order. The id is bound as a string parameter; an unknown id
	 * matches no rows.
	 */
	public static List<Answer> read(long servicedayId) {

		String[] params = { servicedayId + "" };

		return Dao.readContainerObjects(Answer.class, 
		"SELECT  a.id, "
			+ "\t\t\tq.question, "
			+ "\t\t\tq.type,"
			+ "\t\t\tq.category, "
			+ "\t\t\ta.char_value answer,"
			+ "\t\t\tsd.id serviceday_id"		
			
			+ " FROM serviceday sd"
			+ " JOIN answer a"
			+ "   ON sd.id = a.serviceday_id"
			+ "  AND a.deleted = 0"
			+ " JOIN question q"
			+ "   ON a.question_id = q.id"

			+ " WHERE sd.id =?"

			+ "  ORDER BY a.sort_order ", params);
	}
	
	/**
	 * Stores the id in the arguments bundle so it survives fragment recreation; onCreate reads it
	 * back under the same key.
	 */
	static public AnswerOverviewFragment newInstance(Long servicedayId) 
	{
		Bundle args = new Bundle();
		args.putLong("servicedayId", servicedayId);

		AnswerOverviewFragment f = new AnswerOverviewFragment();
		f.setArguments(args);

		return f;
	}
	
	

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		 
		long servicedayId = getArguments().getLong("servicedayId");
		
		visit = Visit.readVisit(servicedayId);		
		// Answers are read by the visit's serviceday_id rather than the argument value, so the
		// visit must be loaded first.
		answers = read(visit.serviceday_id);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View v = inflater.inflate(R.layout.answer_fragment, container, false);
		
		AbstractAnswerViewHelper helper = new AbstractAnswerViewHelper(getActivity(), true);
		
		LinearLayout ll = (LinearLayout)v.findViewById(R.id.linearLayout);
		
		for( Answer a : answers )
		{
			List<View> views = helper.getView(a);
			
			for( View view : views )
			{
				ll.addView(view);
			}
			
			// A separator follows every answer, including the last one.
			ll.addView(helper.createSeperatorView());
		}
		
		final SimpleDateFormat sdf = new SimpleDateFormat(getActivity().getString(R.string.date_format), Locale.GERMANY);
		TextView title = (TextView)v.findViewById(R.id.title);
		// The header shows the visit's real date in the date_format pattern, then client /
		// service, then place name, street and city.
		title.setText(sdf.format(visit.real_date));
		
		TextView subTitle = (TextView)v.findViewById(R.id.subTitle);
		subTitle.setText(visit.client + " / " + visit.service);
		
		TextView subSubTitle = (TextView)v.findViewById(R.id.subSubTitle);
		subSubTitle.setText(visit.place_name + " in " + visit.place_street + ", " + visit.place_city);
		
		return v;
	}

}
