/*
 * Select step whose options are client mapping entries: onCreate replaces the inherited option
 * list with the active, non-deleted mappings of the serviceday's client for one virtual table key,
 * then gives subclasses a hook to drop one. Helper queries find the mapping tied to the answer's
 * placement through its footprint and the parent answer for the same placement, so subclasses can
 * narrow options by a parent's mapping. validate copies the chosen option's id and name into the
 * answer and, for linked parent question types, updates child questions when the value changed.
 */
package com.ge.s24.questionaire.handler;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.ge.s24.R;
import com.ge.s24.businessLogic.PlacementMapping;
import com.ge.s24.domain.Client;
import com.ge.s24.domain.ClientMapping;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.QuestionOption;
import com.ge.s24.domain.Service;
import com.ge.s24.util.ClientMappingHelper;
import com.mc.framework.util.Compare;
import com.ge.s24.util.QuestionnaireHelper;
import com.mc.framework.db.Dao;

import java.util.List;

public class ClientMappingSelectHandler extends SelectHandler {

	/**
	 * Returned as the mapping when no parent mapping is found.
	 */
	public static final String DELIMITER = ";";

	protected String getClientMappingKey() {
		return PlacementMapping.REASON_KEY_MAPPING.getKey();
	}

	protected String getClientMappingField() {
		return PlacementMapping.REASON_KEY_MAPPING.getField();
	}

	@Override
	public void onCreate(
		final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Runs after super.onCreate so abstractAnswer and the serviceday are available to the
		// option query.
		questionOptions = getClientMappingOptions();
		removeClientMappingOption();
	}

	protected List<QuestionOption> getClientMappingOptions() {
		final String type = getClientMappingKey();
		return getQuestionOptions(type);
	}

	protected void removeClientMappingOption() {
		// overridden by subclasses that remove an option
	}

	protected void removeOption(
		final QuestionOption qo) {
		questionOptions.remove(qo);
	}

	/**
	 * Reads the mapping that the footprint column named by type points to for the answer's
	 * placement and returns it as an option with its id and name; without a match it returns a new
	 * empty QuestionOption instead of null.
	 */
	protected QuestionOption getClientMappingOptionToRemove(
		final String type) {
		final ClientMapping parentMapping = getClientMapping(type);
		if (parentMapping != null) {
			final String stmt = "SELECT " + " cm.id AS id, "
			    + abstractAnswer.getQuestionId() + " AS question_id, cm.name AS name, 1 AS sort_order"
			    + " FROM client_mapping cm"
			    + " WHERE cm.id = ? ";

			final String[] params = { parentMapping.getId() + "" };
			return Dao.readObject(
				QuestionOption.class,
				stmt,
				params);
		}
		return new QuestionOption();
	}

	private ClientMapping getClientMapping(
		final String type) {
		// The answer must be an FpAnswer; its placement id selects the placement row.
		final FpAnswer answer = (FpAnswer) abstractAnswer;

		final String query = "SELECT cm.*"
		    + " FROM placement p"
		    + " JOIN footprint f"
		    + " \tON p.footprint_id = f.id"
		    + " JOIN client_mapping cm "
		    + " \tON f." + type + " = cm.id"
		    + " WHERE p.deleted = 0"
		    + " AND p.id = ? ";

		final String[] params = { answer.getPlacementId() + "" };
		return Dao.readObject(
			ClientMapping.class,
			query,
			params);
	}

	protected List<QuestionOption> getQuestionOptions(
		final String type) {
		return getQuestionOptions(
			type,
			null);
	}

	protected List<QuestionOption> getQuestionOptions(
		final String type,
		final FpAnswer parentAnswer) {
		return getQuestionOptions(
			type,
			parentAnswer,
			null);
	}

	protected List<QuestionOption> getQuestionOptions(
		final String type,
		final FpAnswer parentAnswer,
		final String locationObjectMapping) {
		return Dao.readObjects(
			QuestionOption.class,
			getQuestionOptionStmt(
				type,
				parentAnswer,
				locationObjectMapping));
	}

	private String getQuestionOptionStmt(
		final String type,
		final FpAnswer parentAnswer,
		final String locationObjectMapping) {
		final Service service = Dao.read(
			getServiceday().getServiceId(),
			Service.class);
		final Client client = Dao.read(
			service.getClientId(),
			Client.class);
		// A parent mapping is looked up only when a parent answer with a numeric value is given;
		// that value is used as the mapping id.
		final ClientMapping parentMapping = parentAnswer != null && parentAnswer.getNumValue() != null
			? Dao.readObject(
				ClientMapping.class,
				"SELECT * FROM client_mapping WHERE id = ?",
				new String[] { parentAnswer.getNumValue().longValue() + "" })
				: null;

		// Each fragment ends with a space so later clauses can be appended directly.
		String stmt = "SELECT " + " cm.id AS id, "
		    + abstractAnswer.getQuestionId() + " AS question_id, cm.name AS name, 1 AS sort_order"
		    + " FROM client_mapping cm"
		    + " WHERE cm.client_id = " + client.getId()
		    + " AND cm.active = 1 "
		    + "AND cm.virtual_table = '" + type + "' "
		    + "AND cm.deleted = 0 ";
		if (parentMapping != null) {
			// Keeps only mappings whose mapping text contains the parent's mapping text as a
			// substring.
			stmt += "AND cm.mapping LIKE '%" + parentMapping.getMapping() + "%' ";
		}
		if (locationObjectMapping != null) {
			stmt += ClientMappingHelper.getIoCustSql(
				client.getId(),
				locationObjectMapping,
				PlacementMapping.getPlacementMappingByKey(type).getLevel());
		}
		// Sorted case-insensitively by name.
		stmt += "ORDER BY LOWER(cm.name) ";
		return stmt;
	}

	/**
	 * Finds, for the same placement and answer id, the non-deleted answer with a numeric value to
	 * a non-deleted question of the given type; null when none exists.
	 */
	protected FpAnswer getParentAnswer(
		final String type) {
		final FpAnswer answer = (FpAnswer) abstractAnswer;

		final String query = "SELECT fp.*"
		    + " FROM fp_answer fp"
		    + " JOIN question q"
		    + " \tON fp.question_id = q.id"
		    + " \tAND q.type = '" + type + "'"
		    + "\tAND q.deleted = 0"
		    + " WHERE fp.deleted = 0"
		    + " AND fp.num_value IS NOT NULL"
		    + " AND fp.placement_id = ?"
		    + " AND fp.answer_id = ?";
		final String[] params = { answer.getPlacementId() + "", answer.getAnswerId() + "" };
		return Dao.readObject(
			FpAnswer.class,
			query,
			params);
	}

	protected String getMappingFromParentAnswer(
		final QuestionType questionType) {
		final FpAnswer parentAnswer = getParentAnswer(questionType.name());
		// Without a parent answer the lookup uses id 0; when no mapping is found the delimiter is
		// returned.
		final ClientMapping parentMapping = Dao.read(
			parentAnswer != null && parentAnswer.getNumValue() != null
				? parentAnswer.getNumValue().longValue()
				: 0,
			ClientMapping.class);
		return parentMapping != null ? parentMapping.getMapping() : DELIMITER;
	}

	@Override
	protected String validate() {
		// Read before validateSelectedOption overwrites numValue, so it holds the previously
		// stored value.
		final Long currentValue = getCurrentValue();

		if (!validateSelectedOption()) {
			return getActivity().getString(R.string.choose_value);
		}

		// Example: stored 5 and option 7 selected differ, so linked child questions are updated; a
		// missing old or new value triggers the update too.
		if (QuestionType.isLinkedQuestionTypeParent(question.getType())
		    && (currentValue == null || abstractAnswer.getNumValue() == null || !Compare.equals(
		            currentValue,
		            abstractAnswer.getNumValue().longValue()))) {
			// the parent value has changed, so update the linked child questions
			QuestionnaireHelper.changeLinkedQuestions(
				this,
				abstractAnswer);
		}

		return null;
	}

	private Long getCurrentValue() {
		return abstractAnswer != null
		    && abstractAnswer.getNumValue() != null
			? abstractAnswer.getNumValue().longValue()
			: null;
	}

	/**
	 * A missing selection is rejected only for mandatory questions; otherwise the answer is
	 * cleared to an empty name and a null value. A selection stores its name, and its id as a
	 * double.
	 */
	protected boolean validateSelectedOption() {
		if (selectedOption == null) {
			if (mandatory) {
				return false;
			}

			abstractAnswer.setCharValue("");
			abstractAnswer.setNumValue(null);
		} else {
			abstractAnswer.setCharValue(selectedOption.getName());
			abstractAnswer.setNumValue(Double.valueOf(selectedOption.getId()));
		}
		return true;
	}

	@Override
	public boolean save(
		final boolean scrollToInvalidInput) {
		// reset the answer option before saving
		answerOption = null;
		return super.save(scrollToInvalidInput);
	}

	@Override
	protected void addInputView(
		final LayoutInflater inflater,
		final LinearLayout layout,
		final Bundle savedInstanceState) {
		listView = new ListView(getActivity());
		listView.setId(R.id.listView);
		listView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		adapter = new ArrayAdapter<>(
			getActivity(),
			R.layout.simple_list_item_single_choice,
			questionOptions);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);

		// check the option of the existing answer
		int position = 0;
		// Checks the option whose id equals the stored numValue and makes it the selection;
		// initial becomes false only when such a match exists.
		for (final QuestionOption option : questionOptions) {
			if (abstractAnswer.getNumValue() != null
			    && option.getId() == abstractAnswer.getNumValue().longValue()) {
				listView.setItemChecked(
					position,
					true);
				selectedOption = option;
				initial = false;
			}
			position++;
		}
		layout.addView(listView);
	}

}
