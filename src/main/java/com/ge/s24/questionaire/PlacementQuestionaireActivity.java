/*
 * Runs the placement questionnaire that belongs to one parent answer and one placement. onCreate
 * reloads the placement, the answer, the answer's service day and its place from the ids in the
 * intent. It then finds the questionnaire that the answer's question references. findStartFragment
 * opens a pre-summary when fp_answer rows already exist for this placement, an info screen when
 * the placement has info, and otherwise the first question's handler. Answers are fp_answer rows
 * keyed by answer, placement, question and sort order. Changing an answer tree soft-deletes the
 * later rows of the same answer and placement.
 */
package com.ge.s24.questionaire;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.dao.PlacementDao;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.ClientMapping;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.Placement;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.questionaire.placement.PlacementPreSummaryHandler;
import com.ge.s24.questionaire.serviceday.PlacementInfoHandler;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

public class PlacementQuestionaireActivity extends AbstractQuestionaireActivity {

	private Answer answer;
	private Placement placement;
	private Place place;
	private Long missionId;
	private PlacementDao placementDao;

	/**
	 * Only the ids travel in the intent, and onCreate reads both objects again from the database.
	 */
	public static Intent createIntent(Answer answer, long placementId) {
		Intent intent = new Intent(Application.getAppContext(), PlacementQuestionaireActivity.class);
		intent.putExtra("answer_id", answer.getId());
		intent.putExtra("placement_id", placementId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// -1 is the fallback id when an extra is missing.
		placement = Dao.read(getIntent().getLongExtra("placement_id", -1), Placement.class);
		answer = Dao.read(getIntent().getLongExtra("answer_id", -1), Answer.class);
		// The order matters: the service day comes from the answer, and the place comes from the
		// service day.
		serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		place = Dao.read(serviceday.getPlaceId(), Place.class);
		placementDao = new PlacementDao(answer.getId(), placement.getId(), serviceday.getPlanDate());

		long answerId = answer.getId();
		// Selects the questionnaire whose id is the reference_id of the question that the parent
		// answer belongs to.
		String sql = "SELECT q.* " 
						+ "\tFROM answer a "
						+ " JOIN question qq "
						+ "   ON a.question_id = qq.id "
						+ " JOIN questionaire q "
						+ "   ON qq.reference_id = q.id"
						+ " WHERE a.id = " + answerId;

		questionaire = Dao.readObject(Questionaire.class, sql);
		initActivityView();
		super.onCreate(savedInstanceState);
	}

	@Override
	public String getQuestionaireTitle() {
		ClientMapping mapping = Dao.read(placement.getPlacementSortMappingId(), ClientMapping.class);
		return mapping != null ? mapping.getName() : "-";
	}

	protected boolean isQuestionaireComplete() {
		// Restricts the placement body to this placement and counts distinct placement ids among
		// its fp_answer rows.
		String viewBody = PlacementDao.getSqlPlacementBody(answer.getId(), serviceday.getPlanDate()) + " AND p.id = " + placement.getId() + " ";
		String sql = "SELECT COUNT(DISTINCT fpa.placement_id) " + viewBody;
		Long result = Dao.readValueLong(sql);
		// The null check comes first because comparing the Long with 1 unboxes it. Only a count of
		// exactly 1 counts as complete.
		return result != null && result == 1;
	}

	@Override
	public AbstractAnswer getAnswer(Question question, int sortOrder) {
		String where = "WHERE answer_id = ? "
				+ "  AND placement_id = ? "
				+ "  AND question_id = ? "
				+ "  AND ifnull(sort_order," + sortOrder + ") = " + sortOrder + " ";
		String[] params = {answer.getId() + "", placement.getId() + "", question.getId() + ""};
		FpAnswer fpAnswer = Dao.readObject(FpAnswer.class, "SELECT * FROM fp_answer " + where, params);
		// A new fp_answer carries all four keys and a fresh id but is not saved here.
		if (fpAnswer == null) {
			fpAnswer = new FpAnswer();
			fpAnswer.setId(Dao.getUniqueId());
			fpAnswer.setQuestionId(question.getId());
			fpAnswer.setSortOrder(sortOrder);
			fpAnswer.setAnswerId(answer.getId());
			fpAnswer.setPlacementId(placement.getId());
		}

		fpAnswer.setDeleted(false);
		return fpAnswer;
	}

	@Override
	protected Fragment findStartFragment() {
		Question firstQuestion = null;
		String sql = "SELECT * FROM question WHERE questionaire_id = ? AND deleted = 0 ORDER BY sort_order ASC LIMIT 1";
		String[] params = {questionaire.getId() + ""};
		firstQuestion = Dao.readObject(Question.class, sql, params);

		// Priority of start screens: an existing answer set goes to the pre-summary, then
		// placement info, then the first question's handler.
		return isQuestionaireComplete() ? PlacementPreSummaryHandler.newInstance(answer.getId(), placement.getId(), firstQuestion.getId())
				: (placement.hasInfo() ? PlacementInfoHandler.newInstance(placement, firstQuestion) : QuestionType.getHandler(firstQuestion));
	}

	@Override
	protected void addMenueDrawerEntries() {
		// do nothing so far
	}

	@Override
	protected boolean handleBackHomeButton() {
		// The result is set before finishing, so the caller sees a cancel.
		setResult(RESULT_CANCELED);
		finishQuestionaire();
		return true;
	}

	@Override
	public void finishQuestionaire() {
		finish();
	}

	@Override
	public void finishQuestionaire(String title) {
		// do nothing so far
	}

	@Override
	public void finishQuestionaire(boolean showConfirmationDialog) {
		finishQuestionaire();
	}

	@Override
	public QuestionaireStep getPostQuestionaireStep() {
		return null;
	}

	@Override
	public void onAnswerTreeHasChanged(AbstractAnswer tree) {
		// The cast relies on the tree being an FpAnswer, which is what getAnswer returns.
		FpAnswer fpAnswer = (FpAnswer) tree;
		// Soft-deletes every row of the same answer and placement with a higher sort order. For
		// example, a change at sort order 2 marks 3, 4 and so on as deleted and keeps 0 to 2.
		// Quotes in the login user are doubled so the SQL literal stays intact.
		String sql = "UPDATE fp_answer SET deleted = 1, "
				+ "\t   mod_stamp = " + Application.getModStamp() + ", "
				+ "\t   mod_user = '" + Application.getLoginUser().replace("'", "''") + "' "
				+ "WHERE answer_id =  " + fpAnswer.getAnswerId() + " "
				+ " AND placement_id =  " + fpAnswer.getPlacementId() + " "
				+ " AND sort_order > " + tree.getSortOrder();

		Database.getDatabase().execSQL(sql);
	}

}
