/*
 * Shows the question's non-deleted options as a single-choice list and stores the chosen one as
 * the answer. It keeps a single answer option record, which is either the answer's first existing
 * option or a new one. On input the record's question option id is checked against each list entry
 * to restore the earlier choice. validate copies the choice, or its absence, into the answer and
 * that record, and save writes the record only under the conditions it checks.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ge.s24.R;
import com.ge.s24.domain.AbstractAnswerOption;
import com.ge.s24.domain.QuestionOption;
import com.mc.framework.db.Dao;

import java.util.List;

/**
 * Erzeugt eine Liste, mit der man eine der vorhandenen Optionen auswaehlen kann
 */
public class SelectHandler extends AbstractQuestionHandler implements AdapterView.OnItemClickListener {
	protected ListView listView;
	protected List<QuestionOption> questionOptions;
	protected ArrayAdapter<QuestionOption> adapter;
	protected QuestionOption selectedOption;
	protected AbstractAnswerOption answerOption;
	protected boolean initial = true;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Options come back ordered by sort_order, which sets the list positions used by
		// onItemClick.
		questionOptions = Dao.readObjects(QuestionOption.class, "SELECT * FROM question_option WHERE question_id = ? AND deleted = 0 ORDER BY sort_order", question.getId() + "");
		List<AbstractAnswerOption> options = abstractAnswer.getOptions(false);

		// Only the first stored option is used, because a single choice needs a single record.
		if (options.size() > 0) {
			answerOption = options.get(0);
		}
		if (answerOption == null) {
			answerOption = abstractAnswer.createOption(0L);
		}
	}

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout mLayout, Bundle savedInstanceState) {

		listView = new ListView(getActivity());
		listView.setId(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<QuestionOption>(getActivity(), R.layout.simple_list_item_single_choice, questionOptions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		int counter = 0;
		for (QuestionOption option : questionOptions) {
			if (answerOption.getQuestionOptionId() != null && option.getId() == answerOption.getQuestionOptionId()) {
				listView.setItemChecked(counter, true);
				selectedOption = option;
				// Once an earlier choice is restored, clicks no longer advance on their own.
				initial = false;
			}
			counter++;
		}

		mLayout.addView(listView);
	}

	@Override
	protected String validate() {
		String errorMessage = null;
		if (selectedOption == null) {
			if (mandatory) {
				errorMessage = getActivity().getString(R.string.choose_value);
			} else {
				// An optional question left empty clears the text and marks the option deleted
				// instead of dropping it.
				abstractAnswer.setCharValue("");
				answerOption.setDeleted(true);
			}
		} else {
			abstractAnswer.setCharValue(selectedOption.getName());
			answerOption.setDeleted(false);
			answerOption.setQuestionOptionId(selectedOption.getId());
		}
		return errorMessage;
	}

	@Override
	public boolean save(boolean initialCall) {
		if (super.save(initialCall)) {
			// An option with no question option id, or an id of 0, is never written, and a deleted
			// option is written only when its mod stamp is non-zero.
			if (answerOption != null && answerOption.getQuestionOptionId() != null && answerOption.getQuestionOptionId() != 0
					&& (!answerOption.isDeleted() || answerOption.getModStamp() != 0)) {
				Dao.save(answerOption);
			}
			return true;
		}
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		QuestionOption clickedOption = adapter.getItem(position);
		// Clicking the selected entry again clears the choice.
		if (clickedOption == selectedOption) {
			selectedOption = null;
			listView.setItemChecked(position, false);
		} else {
			selectedOption = clickedOption;
		}
		// initial is cleared only in addInputView, so on a fresh question every click calls goNext
		// at once.
		if (initial) {
			goNext();
		}
	}
}
