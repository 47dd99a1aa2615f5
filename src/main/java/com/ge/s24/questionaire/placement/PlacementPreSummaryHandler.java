/*
 * Lists every non-deleted fp_answer row for one parent answer and placement, in sort order, as a
 * tappable summary. The rows are read once in onCreate and turned into views in onCreateView. Each
 * view carries its answer as a tag, so onClick can open that question again for editing. Questions
 * that branch on a true/false reply cannot be edited this way. The edit button starts again from
 * the question passed as questionId.
 */
package com.ge.s24.questionaire.placement;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ge.s24.R;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.util.Compare;
import com.mc.framework.db.Dao;

import java.util.List;

public class PlacementPreSummaryHandler extends QuestionaireStep implements View.OnClickListener {

	private List<AbstractAnswerViewHelper.Answer> answers;
	private AbstractAnswerViewHelper.Answer selectedAnswer;


	/**
	 * These argument keys are read back in onCreate and getNextStep.
	 */
	public static PlacementPreSummaryHandler newInstance(long answerId, long placementId, long questionId) {
		Bundle bundle = new Bundle();
		bundle.putLong("answerId", answerId);
		bundle.putLong("placementId", placementId);
		bundle.putLong("questionId", questionId);

		PlacementPreSummaryHandler instance = new PlacementPreSummaryHandler();
		instance.setArguments(bundle);
		return instance;
	}


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The list is read once, when the fragment is created, and onCreateView builds its rows
		// from that snapshot.
		answers = read(getArguments().getLong("answerId"), getArguments().getLong("placementId"));
	}
	

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		// The base step buttons are relabelled, so back closes the summary and next offers
		// editing.
		backButton.setTitle(R.string.close);
		nextButton.setIcon(R.drawable.ic_edit);
		nextButton.setTitle(R.string.edit);
	}


	public static List<AbstractAnswerViewHelper.Answer> read(long answerId, long placementId) {
		String[] params = new String[] { answerId + "", placementId + "" };

		// The char_value column is selected under the alias answer, and a.serviceday_id comes from
		// the parent answer row.
		String sql = "SELECT "
				+ " fp.id, "
				+ "			q.question, "
				+ "			q.type,"
				+ "			q.category, "
				+ "			fp.char_value answer,"
				+ "			a.serviceday_id "
				+ "FROM fp_answer fp "
				+ "JOIN question q   ON fp.question_id = q.id "
				+ "JOIN answer a    ON fp.answer_id = a.id "
				+ "WHERE fp.answer_id = ? "
				+ "  AND fp.placement_id = ? "
				+ "  AND fp.deleted = 0 "
				+ "ORDER BY fp.sort_order ";

		List<AbstractAnswerViewHelper.Answer> answers = Dao.readContainerObjects(AbstractAnswerViewHelper.Answer.class, sql, params);

		return answers;
	}


	@Override
	public QuestionaireStep getNextStep() {
		// Editing starts over from the first question, which is loaded by the questionId argument
		// each time the next step is asked for.
		Question firstQuestion = Dao.read(getArguments().getLong("questionId"), Question.class);
		return QuestionType.getHandler(firstQuestion);
	}


	@Override
	public long getAnswerId() {
		return 0;
	}


	@Override
	public boolean save(boolean doubleClick) {
		// Always reports success because this step writes nothing.
		return true;
	}


	@Override
	public boolean appearsOnBack() {
		return false;
	}


	@Override
	public void back() {
	}


	@Override
	public boolean producesAnAnswer() {
		return false;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		AbstractAnswerViewHelper viewHelper = new AbstractAnswerViewHelper(getActivity(), false);
		LinearLayout mainView = new LinearLayout(getActivity());
		mainView.setOrientation(LinearLayout.VERTICAL);
		mainView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));

		// setzt die Überschrift
		String heading = getQuestionaireActivity().getQuestionaireTitle();
		// The heading is added only when the activity gives a non-null title.
		if(heading != null) {
			mainView.addView(viewHelper.createHeading(heading, true));
		}

		TextView texView = viewHelper.createTextView(getString(R.string.placement_questionaire_pre_summary_header));
		texView.setGravity(Gravity.CENTER);
		mainView.addView(texView);
		ScrollView sc = viewHelper.createScrollableList();
		mainView.addView(sc);

		// The cast assumes that the first child of the scroll view made by createScrollableList is
		// a LinearLayout that holds the rows.
		LinearLayout linearLayout = (LinearLayout) sc.getChildAt(0);

		for(AbstractAnswerViewHelper.Answer answer : answers) {
			List<View> views = viewHelper.getView(answer);
			for(View view : views) {
				linearLayout.addView(view);
				view.setOnClickListener(this);
				// Each view of an answer carries that answer as its tag, which onClick reads back;
				// a separator follows every answer, the last one included.
				view.setTag(answer);
			}
			linearLayout.addView(viewHelper.createSeperatorView());
		}

		return mainView;
	}


	@Override
	public void onClick(View view) {
		selectedAnswer = (AbstractAnswerViewHelper.Answer) view.getTag();
		// The tag's id is the fp_answer id selected as fp.id in read, so the stored row and then
		// its question can be loaded.
		FpAnswer answer = Dao.read(selectedAnswer.id, FpAnswer.class);
		Question question = Dao.read(answer.getQuestionId(), Question.class);
		// A question whose true and false follow-up ids differ, for example 10 and 12, branches,
		// so it only shows a toast. When the two ids are equal under Compare.equals, the question
		// is reopened with its stored sort order.
		if(!Compare.equals(question.getQuestionIdTrue(), question.getQuestionIdFalse())) {
			Toast.makeText(getActivity(), R.string.boolean_question_not_editable, Toast.LENGTH_LONG).show();
		}
		else {
			AbstractQuestionHandler questionHandler = QuestionType.getHandler(question);
			questionHandler.getArguments().putInt("sortOrder", answer.getSortOrder());
			questionHandler.getArguments().putBoolean("nextIsBack", true);
			showQuestionStep(questionHandler, true);
		}
	}
}
