/*
 * Yes/no question step: a single-choice list of two items stores yes as numValue 1 with charValue
 * Ja and no as 0 with Nein, then advances at once. When the two answers lead to different
 * follow-up questions and an earlier answer is changed, the serviceday's real date is cleared, a
 * DONE status becomes RESETED and the activity is told that the answer tree changed. The stored
 * value picks the true or false branch together with its success flag.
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
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayStatus;
import com.mc.framework.db.Dao;
import com.mc.framework.util.Compare;

public class BoolHandler extends AbstractQuestionHandler implements AdapterView.OnItemClickListener {

	/**
	 * Enum names are stored as the answer's charValue; the resource keys give the list labels.
	 */
	public static enum BoolAnswer {
		Ja(R.string.yes),
		Nein(R.string.no);

		int translationKey;

		private BoolAnswer(
			final int translationKey) {
			this.translationKey = translationKey;
		}

		public int getTranslationKey() {
			return translationKey;
		}
	}

	@Override
	protected void addInputView(
		final LayoutInflater inflater,
		final LinearLayout layout,
		final Bundle savedInstanceState) {

		final ListView listView = new ListView(getActivity());
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		final ArrayAdapter<String> adapter = new ArrayAdapter<String>(
			getActivity(),
			android.R.layout.simple_list_item_single_choice);
		adapter.add(getString(BoolHandler.BoolAnswer.Ja.getTranslationKey()));
		adapter.add(getString(BoolHandler.BoolAnswer.Nein.getTranslationKey()));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// List position 0 is yes (numValue 1) and position 1 is no (numValue 0); nothing is
		// checked while the answer has no value.
		if (abstractAnswer.getNumValue() != null) {

			listView.setItemChecked(
				0,
				abstractAnswer.getNumValue() == 1);

			listView.setItemChecked(
				1,
				abstractAnswer.getNumValue() == 0);

		}
		layout.addView(listView);

	}

	@Override
	protected String validate() {
		if (abstractAnswer.getNumValue() == null) {
			return getActivity().getString(R.string.choose_a_answer);
		}
		return null;
	}

	@Override
	protected Question getNextQuestion() {
		// Any value other than 1 takes the false branch and its success flag.
		if (abstractAnswer.getNumValue() == 1) {
			getQuestionaireActivity().setQuestionaireSuccess(question.getQuestionTrueSuccess());

			return question.getQuestionIdTrue() == null
				? null
				: Dao.read(
					question.getQuestionIdTrue(),
					Question.class);
		} else {
			getQuestionaireActivity().setQuestionaireSuccess(question.getQuestionFalseSuccess());

			return question.getQuestionIdFalse() == null
				? null
				: Dao.read(
					question.getQuestionIdFalse(),
					Question.class);
		}
	}

	@Override
	public void onItemClick(
		final AdapterView<?> parent,
		final View view,
		final int index,
		final long id) {
		// Index 0 is the yes item.
		final boolean selectedOption = index == 0;

		final Serviceday serviceday = getQuestionaireActivity().getServiceday();
		// Resets only when the branches differ, an answer already existed and the new choice
		// differs from it; e.g. stored 1 and tapping no resets, while tapping yes again does not.
		if (!Compare.equals(question.getQuestionIdFalse(),
			question.getQuestionIdTrue())
		    && abstractAnswer.getNumValue() != null
		    && (selectedOption && abstractAnswer.getNumValue() != 1
		    || ! selectedOption && abstractAnswer.getNumValue() != 0)) {

			// a different way will be taken: the answer tree has changed, so remove the
			// real date of the serviceday
			serviceday.setRealDate(null);
			final ServicedayStatus servicedayStatus = ServicedayDao.getServicedayStatus(serviceday);
			if (ServicedayStatus.STATUS.DONE.name().equals(servicedayStatus.getStatus())) {
				// mark the serviceday as reset, but only if the current status is DONE
				servicedayStatus.setStatus(ServicedayStatus.STATUS.RESETED.name());
				Dao.save(servicedayStatus);
			}
			Dao.save(serviceday);

			getQuestionaireActivity().onAnswerTreeHasChanged(abstractAnswer);

		}

		if (selectedOption) {
			abstractAnswer.setNumValue(1.);
			abstractAnswer.setCharValue(BoolHandler.BoolAnswer.Ja.name());
		} else {
			abstractAnswer.setNumValue(0.);
			abstractAnswer.setCharValue(BoolHandler.BoolAnswer.Nein.name());
		}

		// Selecting an item advances immediately, with no separate confirmation.
		goNext();

	}

}
