/*
 * Shows a question's options as a multi-select list and keeps one answer-option record per touched
 * option, keyed by question option id. onCreate loads the question's undeleted options in
 * sort_order and puts the previously stored answer options into the map. addInputView builds the
 * list and checks each row whose record is not marked deleted. A click creates the row's record on
 * first use and then only flips its deleted flag, so unchecking keeps the record. validate counts
 * undeleted records against minSelect and maxSelect and writes the checked labels as the answer
 * text, and save writes the records once the parent answer is saved.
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

import java.util.Collection;
import java.util.HashMap;
import java.util.List;

/**
 * This Class implements the MultipleChoiceHandler
*/
public class MultipleChoiceHandler extends AbstractQuestionHandler implements AdapterView.OnItemClickListener {

  // -- a t t r i b u t e s ---------------------------------------------------
  private ListView listView;
  /**
   * Entries are never removed; a deselected option stays here with its deleted flag set, so every
   * count over this map has to skip deleted records.
   */
  HashMap<Long, AbstractAnswerOption> answerMap = new HashMap<Long, AbstractAnswerOption>();

  private ArrayAdapter<QuestionOption> adapter;
  List<QuestionOption> questionOptions;

  private Long minSelect;
  private Long maxSelect;

  // -- public functions ------------------------------------------------------
  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    minSelect = getOption("minSelect", null);
    maxSelect = getOption("maxSelect", null);

    String[] params = { question.getId() + "" };
    questionOptions = Dao.readObjects(QuestionOption.class, "SELECT * FROM question_option WHERE question_id = ? AND deleted = 0 ORDER BY sort_order", params);

    // Mandatory exactly when minSelect is positive; a missing minSelect or a minSelect of 0 leaves
    // the question optional.
    this.mandatory = (this.minSelect != null && this.minSelect > 0);

    // Restore saved answer options
    List<AbstractAnswerOption> options = abstractAnswer.getOptions(true);
    if (options != null) {
      for (AbstractAnswerOption option : options) {
        // If two stored options share a question option id, the later one replaces the earlier in
        // the map.
        answerMap.put(option.getQuestionOptionId(), option);
      }
    }
  }

  @Override
  protected void addInputView(LayoutInflater inflater, LinearLayout content, Bundle savedInstanceState) {

    listView = new ListView(getActivity());
    listView.setId(R.id.listView);
    listView.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
    adapter = new ArrayAdapter<QuestionOption>(getActivity(), R.layout.simple_list_item_multiple_choice, questionOptions);
    listView.setAdapter(adapter);
    listView.setOnItemClickListener(this);

    // Set the Selections
    int i = 0;
    // The counter i matches the adapter position because the adapter wraps this same list in the
    // same order.
    for (QuestionOption option : questionOptions) {
      AbstractAnswerOption selectedOption = this.answerMap.get(option.getId());

      if (selectedOption != null && !selectedOption.isDeleted()) {
        listView.setItemChecked(i, true);
      }
      i++;
    }

    content.addView(listView);
  }

  @Override
  protected String validate() {
    StringBuilder selectedString = new StringBuilder();
    boolean first = true;

    // Number of selected items
    int numberChoosen = 0;
    Collection<AbstractAnswerOption> values = this.answerMap.values();
    // Only undeleted records count, so an option that was checked and then unchecked adds nothing.
    for (AbstractAnswerOption option : values) {
      if (!option.isDeleted()) {
        numberChoosen += 1;
      }
    }

    // Min / Max Checks
    if (minSelect != null && numberChoosen < minSelect) {
      // For example, minSelect 1 with nothing chosen gives the singular message, while minSelect 3
      // with 2 chosen puts 3 into the plural message.
      if (minSelect == 1) {
        return getActivity().getString(R.string.choose_at_least_one_entry);
      } else {
        return getActivity().getString(R.string.choose_at_least_x_values, minSelect);
      }
    }
    if (maxSelect != null && numberChoosen > maxSelect) {
      if (maxSelect == 1) {
        return getActivity().getString(R.string.choose_max_one_entry);
      } else {
        return getActivity().getString(R.string.choose_max_x_entries, maxSelect);
      }
    }

    // Generate a String with the selected Options
    for (int i = 0; i < adapter.getCount(); i++) {
      // The text is built from the ListView's checked rows rather than from answerMap, in list
      // order.
      if (listView.isItemChecked(i)) {
        QuestionOption qO = adapter.getItem(i);
        if (first) {
          first = false;
        } else {
          selectedString.append(", ");
        }
        selectedString.append(qO.toString());
      }
    }

    // shorten, just in case.
    String aText = selectedString.toString();
    // Caps the joined text at 299 characters; a 350-character join keeps its first 299, and a
    // shorter one is kept whole.
    abstractAnswer.setCharValue(aText.substring(0, Math.min(aText.length(), 299)));

    return null;
  }

  @Override
  public boolean save(boolean onBackPressed) {
    // Records are written only after the parent answer saves, because each needs that answer's id.
    if (super.save(onBackPressed)) {

      Collection<AbstractAnswerOption> values = this.answerMap.values();
      for (AbstractAnswerOption option : values) {
        // Do not save deleted Objects on the server if they have not been on
        // the server before
        if (option.isDeleted() && option.getModStamp() == 0) {
          continue;
        }

        // Links every record to the current answer id, including records created before the answer
        // was first saved.
        option.setAnswerId(abstractAnswer.getId());

        Dao.save(option);
      }

      return true;

    }
    return false;
  }

  @Override
  public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    QuestionOption qO = adapter.getItem(position);
    AbstractAnswerOption selectedOption = this.answerMap.get(qO.getId());

    // The first click on an option creates its record through the answer, so options the user
    // never touched have no record at all.
    if(selectedOption == null) {
      selectedOption = abstractAnswer.createOption(qO.getId());
      answerMap.put(selectedOption.getQuestionOptionId(), selectedOption);
    }
    
    // ListView has already toggled the row before it calls this listener, so deleted is set to the
    // inverse of the new checked state.
    selectedOption.setDeleted(!listView.isItemChecked(position));
  }

}
