/*
 * Lists every non-deleted AL answer given for one article under a parent answer, in sort order,
 * and lets the user pick one to edit. newInstance stores the answer, article and next-question ids
 * in the arguments. onCreate loads the answers through read, and onCreateView renders each one,
 * tagging its views with that answer. A tap reopens the matching question's handler at the
 * answer's sort order, unless the question's true and false targets differ. The step saves nothing
 * and produces no answer; moving on goes to the handler for the stored next question.
 */
package com.ge.s24.questionaire.article;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.ge.s24.R;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.AbstractAnswerViewHelper.Answer;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.util.Compare;
import com.mc.framework.db.Dao;

import java.util.List;

public class PreSummaryHandler extends QuestionaireStep implements View.OnClickListener
{
	/**
	 * Loaded once in onCreate and rendered by onCreateView.
	 */
	private List<Answer> answers;
	private Answer selectedAnswer;

	public static PreSummaryHandler newInstance(long answerId, long articleId, long nextQuestionId)
	{
		Bundle args = new Bundle();
		args.putLong("answerId", answerId);
		args.putLong("articleId", articleId);
		// Stored under "questionId" and read back in getNextStep.
		args.putLong("questionId", nextQuestionId);

		PreSummaryHandler handler = new PreSummaryHandler();
		handler.setArguments(args);
		return handler;
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		answers = read(getArguments().getLong("answerId"), getArguments().getLong("articleId"));
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater menuInflater)
	{
		super.onCreateOptionsMenu(menu, menuInflater);
		backButton.setTitle(R.string.close);
		// The step's buttons are relabelled so Back closes and Next edits.
		nextButton.setIcon(R.drawable.ic_edit);
		nextButton.setTitle(R.string.edit);
	}

	/**
	 * @param answerId The parent answer's id.
	 * @return The {@link Answer}s sorted for display.
	 */
	public static List<Answer> read(long answerId, long articleId)
	{
		// Ids are bound as string arguments. al_answer is joined to question for its text, type
		// and category, and to answer for the serviceday id; char_value is returned as answer.
		String[] args = { answerId + "", articleId + "" };
		// @formatter:off
		String sql = "SELECT  aa.id, "
				+ "			q.question, "
				+ "			q.type,"
				+ "			q.category, "
				+ "			aa.char_value answer,"
				+ "			a.serviceday_id "
				+ "FROM al_answer aa "
				+ "JOIN question q "
				+ "  ON aa.question_id = q.id "
				+ "JOIN answer a "
				+ "   ON aa.answer_id = a.id "
				+ "WHERE aa.answer_id = ? "
				+ "  AND aa.article_id = ? "
				+ "  AND aa.deleted = 0 "
				+ "ORDER BY aa.sort_order ";
		// @formatter:on
		return Dao.readContainerObjects(Answer.class, sql, args);
	}

	@Override
	public QuestionaireStep getNextStep()
	{
		// The next step is whatever handler QuestionType picks for the stored question's type.
		Question nextQuesiton = Dao.read(getArguments().getLong("questionId"), Question.class);
		return QuestionType.getHandler(nextQuesiton);
	}

	@Override
	public boolean save(boolean clear)
	{
		// Reports success without writing anything, consistent with producesAnAnswer returning
		// false.
		return true;
	}

	@Override
	public long getAnswerId()
	{
		return 0;
	}

	@Override
	public boolean appearsOnBack()
	{
		return false;
	}

	@Override
	public boolean producesAnAnswer()
	{
		return false;
	}

	@Override
	public void back()
	{
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		AbstractAnswerViewHelper viewHelper = new AbstractAnswerViewHelper(getActivity(), false);
		LinearLayout layout = new LinearLayout(getActivity());
		layout.setOrientation(LinearLayout.VERTICAL);
		layout.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

		String title = getQuestionaireActivity().getQuestionaireTitle();
		if (title != null)
		{
			View header = viewHelper.createHeading(title, true);
			layout.addView(header);
		}

		TextView textView = viewHelper.createTextView(getString(R.string.article_questionaire_pre_summary_header));
		textView.setGravity(Gravity.CENTER);
		layout.addView(textView);

		ScrollView sv = viewHelper.createScrollableList();
		layout.addView(sv);

		// The scroll view's first child is cast to LinearLayout, and all rows and separators are
		// added to it.
		LinearLayout listView = (LinearLayout) sv.getChildAt(0);

		for (Answer answer : answers)
		{
			// One answer may yield several views; each gets this listener and the same answer as
			// its tag, and a single separator follows the answer's views.
			for (View v : viewHelper.getView(answer))
			{
				listView.addView(v);
				v.setOnClickListener(this);
				v.setTag(answer);
			}
			listView.addView(viewHelper.createSeperatorView());
		}
		return layout;
	}

	@Override
	public void onClick(View v)
	{
		// When answer was selected
		selectedAnswer = (Answer) v.getTag();
		// show question/edit
		AlAnswer alAnswer = Dao.read(selectedAnswer.id, AlAnswer.class);
		Question alQuestion = Dao.read(alAnswer.getQuestionId(), Question.class);

		if (!Compare.equals(alQuestion.getQuestionIdTrue(), alQuestion.getQuestionIdFalse()))
		{
			// Cannot edit boolean questions with different paths
			Toast.makeText(getActivity(), R.string.boolean_question_not_editable, Toast.LENGTH_LONG).show();
			return;
		}

		AbstractQuestionHandler handler = QuestionType.getHandler(alQuestion);
		// The handler's argument bundle is written to directly, so getHandler must return a
		// handler whose arguments are already set; sortOrder selects the existing AL answer's
		// position.
		handler.getArguments().putInt("sortOrder", alAnswer.getSortOrder());
		handler.getArguments().putBoolean("nextIsBack", true);
		showQuestionStep(handler, true);
	}
}
