/*
 * Shows one question for one placement and stores the reply as an fp_answer row tied to a parent
 * answer, the placement, the question and a sort order. onCreate loads every record it needs from
 * the intent extras, finds the questionnaire through the question's reference_id, and only then
 * runs the base setup. getAnswer reuses or creates the fp_answer row. onAnswerTreeHasChanged
 * soft-deletes the rows that follow a changed one. finishQuestionaire hands the question and
 * placement back to the caller as the activity result.
 */
package com.ge.s24.questionaire.placement;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.ClientMapping;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Placement;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

public class PlacementIdependendQuestionaireActivity extends AbstractQuestionaireActivity {

	private Answer answer;
	private Placement placement;
	private ClientMapping placementSort;
	private Question question;


	/**
	 * The answer must be non-null because its id is read at once; the extra keys here must match
	 * those read in onCreate and findStartFragment.
	 */
	public static Intent createIntent(Answer answer, long placementId, long questionId, int sortOrder) {
		Intent intent = new Intent(Application.getAppContext(), PlacementIdependendQuestionaireActivity.class);
		intent.putExtra("answer_id", answer.getId());
		intent.putExtra("placement_id", placementId);
		intent.putExtra("question_id", questionId);
		intent.putExtra("sort_order", sortOrder);
		return intent;
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// All fields are loaded before initActivityView and super.onCreate, so the title, answer
		// lookup and start fragment have their data if the base class asks for them while it is
		// being created.
		placement = Dao.read(getIntent().getLongExtra("placement_id", -1L), Placement.class);
		answer = Dao.read(getIntent().getLongExtra("answer_id", -1L), Answer.class);
		serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		question = Dao.read(getIntent().getLongExtra("question_id", -1L), Question.class);
		placementSort = Dao.read(placement.getPlacementSortMappingId(), ClientMapping.class);

		// Reaches the questionnaire whose id is stored as the question's reference_id, and joins
		// the answer so the row is found only when the answer belongs to that question.
		questionaire = Dao.readObject(Questionaire.class, "SELECT q.* "
				+ "	FROM answer a  "
				+ "JOIN question qq    ON a.question_id = qq.id "
				+ "	  AND qq.id = " + question.getId()
				+ " JOIN questionaire q    ON qq.reference_id = q.id "
				+ "WHERE a.id = " + answer.getId());

		initActivityView();
		super.onCreate(savedInstanceState);
	}


	@Override
	protected void addMenueDrawerEntries() {
	}


	@Override
	public String getQuestionaireTitle() {
		return placementSort.getName();
	}


	protected boolean isQuestinaireComplete() {
		return false;
	}


	@Override
	public QuestionaireStep getPostQuestionaireStep() {
		return null;
	}


	@Override
	public AbstractAnswer getAnswer(Question question, int sortOrder) {
		// A row with NULL sort_order matches whatever order is asked for; with sortOrder 3 the
		// filter keeps rows whose sort_order is 3 or NULL.
		String sql = "SELECT * FROM fp_answer WHERE answer_id = ? "
				+ "  AND placement_id = ? "
				+ "  AND question_id = ? "
				+ "  AND ifnull(sort_order," + sortOrder + ") = " + sortOrder;
		String[] params = new String[] { answer.getId() + "", placement.getId() + "", question.getId() + "" };
		FpAnswer answer = Dao.readObject(FpAnswer.class, sql, params);
		// A new row gets a fresh id and its keys, but it is only built here and not written to the
		// database.
		if(answer == null) {
			answer  = new FpAnswer();
			answer.setId(Dao.getUniqueId());
			answer.setQuestionId(question.getId());
			answer.setSortOrder(sortOrder);
			answer.setAnswerId(this.answer.getId());
			answer.setPlacementId(placement.getId());
		}
		// Clears the soft-delete flag, so a row hidden by onAnswerTreeHasChanged is brought back
		// when its question is asked again.
		answer.setDeleted(false);

		return answer;
	}


	@Override
	protected Fragment findStartFragment() {
		// Die Fragestellung zum Fragement machen
		AbstractQuestionHandler question = QuestionType.getHandler(this.question);

		// Argumente setzen, auf die die Klasse der Fragestellung zugreifen kann
		Bundle arguments = question.getArguments();
		// nextIsBack and sortOrder are handed to the question handler, and sortOrder falls back to
		// 0 when the intent has none.
		arguments.putBoolean("nextIsBack", true);
		arguments.putInt("sortOrder", getIntent().getIntExtra("sort_order", 0));
		question.setArguments(arguments);

		return question;
	}


	@Override
	protected void stopScanner() {
	}


	@Override
	public void onAnswerTreeHasChanged(AbstractAnswer answer) {
		FpAnswer fpAnswer = (FpAnswer) answer;
		// Soft-deletes every later reply for the same answer and placement: changing sort order 2
		// marks rows 3, 4 and onward as deleted, while rows with NULL sort_order never match the
		// comparison. Quotes in the user name are doubled so that they stay inside the SQL string
		// literal.
		String sql = "UPDATE fp_answer SET deleted = 1, "
				+ "	   mod_stamp = " + Application.getModStamp() + ", "
				+ "	   mod_user = '" + Application.getLoginUser().replace("'", "''") + "' "
				+ "WHERE answer_id =  " + fpAnswer.getAnswerId() + "  "
				+ "AND placement_id =  " + fpAnswer.getPlacementId() + "  "
				+ "AND sort_order > " + answer.getSortOrder();
		Database.getDatabase().execSQL(sql);
	}


	@Override
	public void finishQuestionaire(String questionaireComment) {

	}


	@Override
	public void finishQuestionaire(boolean scrollToTop) {
		finishQuestionaire();
	}


	@Override
	protected boolean handleBackHomeButton() {
		finishQuestionaire();
		return true;
	}


	@Override
	public void finishQuestionaire() {
		// The caller receives the question and placement as serialized extras with RESULT_OK, so
		// the result does not depend on what was answered.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("question", question);
		bundle.putSerializable("placement", placement);
		intent.putExtras(bundle);

		setResult(RESULT_OK, intent);
		finish();
	}
}
