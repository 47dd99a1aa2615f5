/*
 * Is a questionnaire step that shows a placement's general and implementation info and produces no
 * answer. The placement and the following question come from the arguments. onCreateView builds a
 * scrolling column with a centred title and, for each info text that StringUtils.hasText accepts,
 * a bold header followed by that text. getNextStep chains to the next question's handler or, when
 * none is given, to the activity's post-questionnaire step.
 */
package com.ge.s24.questionaire.serviceday;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;

import com.ge.s24.R;
import com.ge.s24.domain.Placement;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.util.StringUtils;
import com.mc.framework.util.Density;

/**
 * Placement information handler, shows the placement's informations:
 * 
 * <br/>general info
 * <br/>implementation info
 * 
 * @see AbstractQuestionHandler
 */
public class PlacementInfoHandler extends AbstractQuestionHandler {

	protected Placement placement;
	protected Question nextQuestion;


	/**
	 * placement must be non-null, because onCreateView calls its getters directly; nextQuestion
	 * may be null.
	 */
	public static PlacementInfoHandler newInstance(
			Placement placement, Question nextQuestion) {

		PlacementInfoHandler f = new PlacementInfoHandler();

		Bundle args = new Bundle();
		args.putSerializable("placement", placement);
		args.putInt("sortOrder", 0);
		args.putSerializable("nextQuestion", nextQuestion);
		f.setArguments(args);

		return f;
	}
	

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Bundle args = getArguments();
		placement = (Placement) args.getSerializable("placement");
		nextQuestion = (Question) args.getSerializable("nextQuestion");
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		LinearLayout layout = new LinearLayout(getActivity());
		
		layout.setOrientation(LinearLayout.VERTICAL);
		// Header params give 5 dp on each side, 10 dp on top and 5 dp below. Value params indent
		// the text 10 dp from the left with no top margin, so it sits under its header. Each
		// params object is reused by every header or value view.
		LayoutParams titleParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		titleParams.setMargins(Density.dpToPx(5), Density.dpToPx(10), Density.dpToPx(5), Density.dpToPx(5));

		LayoutParams valueParams = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		valueParams.setMargins(Density.dpToPx(10), Density.dpToPx(0), Density.dpToPx(5), Density.dpToPx(5));
		
		// Title
		TextView title = new TextView(getActivity());
		layout.addView(title);
		title.setText(R.string.placement_information);
		title.setLayoutParams(titleParams);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		title.setGravity(Gravity.CENTER);

		// info
		if(StringUtils.hasText(placement.getInfo())){
			// Reached only when getInfo passes hasText. The implementation section below follows
			// the same rule, so with neither text the view holds just the title.
			TextView text = new TextView(getActivity());
			layout.addView(text);
			text.setText(R.string.general);
			text.setLayoutParams(titleParams);
			text.setTypeface(null, Typeface.BOLD);

			TextView info = new TextView(getActivity());
			layout.addView(info);
			info.setText(placement.getInfo());
			info.setLayoutParams(valueParams);
		}

		// implementation info
		if(StringUtils.hasText(placement.getInfoImplementation())){
			TextView text = new TextView(getActivity());
			layout.addView(text);
			text.setText(R.string.implementation_info);
			text.setLayoutParams(titleParams);
			text.setTypeface(null, Typeface.BOLD);

			TextView info = new TextView(getActivity());
			layout.addView(info);
			info.setText(placement.getInfoImplementation());
			info.setLayoutParams(valueParams);
		}
		
		ScrollView sv = new ScrollView(getActivity());
		sv.addView(layout);

		return sv;
	}
	


	@Override
	public QuestionaireStep getNextStep() {
		
		if(nextQuestion == null){
			return getQuestionaireActivity().getPostQuestionaireStep();
		}
		
		return QuestionType.getHandler(nextQuestion);
	}
	
	/**
	 * The step takes no input: addInputView adds nothing, validate returns null, save returns true
	 * without storing anything and producesAnAnswer is false.
	 */
	@Override
	protected void addInputView(LayoutInflater inflater,
			LinearLayout inputContainer, Bundle savedInstanceState) {
	}


	@Override
	protected String validate() {
		return null;
	}


	@Override
	public boolean save(boolean print) {
		return true;
	}


	@Override
	public boolean producesAnAnswer() {
		return false;
	}
}
