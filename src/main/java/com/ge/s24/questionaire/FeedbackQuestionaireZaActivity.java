/*
 * Runs the additional-expenditure questionnaire for one service day. onCreate looks up the active
 * questionnaire of type zusatzaufwand for the service day's service and plan date, and
 * findStartFragment passes that questionnaire's first question to QuestionType.getHandler. Answers
 * are read from za_answer, or built new, keyed by question, service day and sort order. A call to
 * getPostQuestionaireStep sets a success flag. finishQuestionaire then either saves a
 * serviceday_za entry in process state "auth" and returns RESULT_OK, or returns RESULT_CANCELED
 * when the flag was never set.
 */
package com.ge.s24.questionaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.domain.ServicedayZa;
import com.ge.s24.domain.ZaAnswer;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.db.Dao;

import java.text.SimpleDateFormat;
import java.util.Locale;

public class FeedbackQuestionaireZaActivity extends AbstractQuestionaireActivity {

	/**
	 * Turns the plan date into the string that is bound as the BETWEEN parameter of the
	 * questionnaire query.
	 */
	private SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.GERMANY);
	/**
	 * Set only by getPostQuestionaireStep. finishQuestionaire reads it to choose between saving a
	 * serviceday_za entry and cancelling.
	 */
	private boolean zaQuestionnaireSuccessfull = false;
	

	public static Intent createIntent(Serviceday serviceday) {
		Intent intent = new Intent(Application.getAppContext(), FeedbackQuestionaireZaActivity.class);
		intent.putExtra("serviceday", serviceday);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Has to be read before the query, because both query parameters come from it.
		serviceday = (Serviceday) getIntent().getExtras().get("serviceday");
		
		String sql = "SELECT * FROM questionaire WHERE service_id = ? "
				+ "  AND ? BETWEEN active_from AND active_to "
				+ "  AND type = 'zusatzaufwand' "
				+ "  AND deleted = 0 ";

		
		String[] params = {"" + serviceday.getServiceId(), sdf.format(serviceday.getPlanDate())};
		// Null when no active, non-deleted questionnaire matches. findStartFragment checks for
		// that case.
		questionaire = Dao.readObject(Questionaire.class, sql, params);

		
		initActivityView();
		super.onCreate(savedInstanceState);
	}
	
	

	public Fragment findStartFragment() {
		Question firstQuestion;
		
		// Without a questionnaire there is no first question to load, so null is passed on to
		// QuestionType.getHandler.
		if(questionaire != null) {
			String sql = "SELECT * FROM question WHERE questionaire_id = ? "
					+ "AND deleted = 0 "
					+ "ORDER BY sort_order ASC LIMIT 1";
			
			String[] params = {""+questionaire.getId()};
			// LIMIT 1 after ordering by sort_order gives the lowest-ordered non-deleted question.
			firstQuestion = Dao.readObject(Question.class, sql , params);
		}else{
			Log.e("FeedbackQuestionaireZaActivity", "No additional expenditure questionnaire deposited for service");
			firstQuestion = null;
		}

		return QuestionType.getHandler(firstQuestion);
	}
	
	
	
	@Override
	public void onAnswerTreeHasChanged(AbstractAnswer tree) {
		// nothing to prune
	}

	protected void addMenueDrawerEntries() {
		// do nothing so far
	}

	@Override
	protected boolean handleBackHomeButton() {
		// Leaving needs a confirmation. "Yes" finishes without setting a result, and "No" has no
		// listener, so it only closes the dialog. Returning true marks the button as handled.
		new AlertDialog.Builder(this).setMessage(R.string.leave_feedback).setPositiveButton(getString(R.string.yes), new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				finish();
			}
		}).setNegativeButton(getString(R.string.no), null).create().show();

		return true;
	}

	@Override
	public void finishQuestionaire(boolean showConfirmationDialog) {
		// Ignores the flag and always takes the same path as the no-argument finishQuestionaire.
		finishQuestionaire();
	}

	@Override
	public void finishQuestionaire(String title) {
		// do nothing, so far
	}

	@Override
	public AbstractAnswer getAnswer(Question question, int sortOrder) {
		String where = "WHERE question_id = ? "
				+ "  AND serviceday_id = ? "
				+ "  AND ifnull(sort_order," + sortOrder + ") = " + sortOrder + " "
				+ "ORDER BY deleted ";	// prefer not deleted answers
		String[] params = {question.getId() + "", serviceday.getId() + ""};

		ZaAnswer zaAnswer = Dao.readObject(ZaAnswer.class, "SELECT * FROM za_answer " + where, params);
		// The new answer gets a fresh id and its keys but is not saved here.
		if (zaAnswer == null) {
			zaAnswer = new ZaAnswer();
			zaAnswer.setId(Dao.getUniqueId());
			zaAnswer.setQuestionId(question.getId());
			zaAnswer.setSortOrder(sortOrder);
			zaAnswer.setServicedayId(serviceday.getId());
		}

		// Also clears the flag on a reused answer that was previously marked deleted.
		zaAnswer.setDeleted(false);
		return zaAnswer;
	}

	@Override
	public String getQuestionaireTitle() {
		return "Zusatzfragebogen";
	}

	@Override
	public void finishQuestionaire() {
		// No post step was reached, so nothing is written and the caller gets RESULT_CANCELED.
		if(!zaQuestionnaireSuccessfull) {
			this.setResult(RESULT_CANCELED);
			this.finish();			
		}else {
			
			String sql = "SELECT * FROM serviceday_za " 
					+ "WHERE deleted = 0 "
					+ "  AND serviceday_id = ?";
			String[] params = {"" + serviceday.getId()};		

			// reuse an existing additional expenditure entry, otherwise create one
			ServicedayZa servicedayZa = Dao.readObject(ServicedayZa.class, sql, params);			
			// A reused entry keeps its id and service day. Only the reporter, auth email and
			// process state below are overwritten.
			if (servicedayZa == null){
				servicedayZa = new ServicedayZa();
				servicedayZa.setId(Dao.getUniqueId());
				servicedayZa.setServicedayId(serviceday.getId());
			}
			servicedayZa.setUsersIdReported(Application.getUsersId(serviceday.getPersonId()));
			servicedayZa.setAuthEmail(Application.getUsersGlobal().getEmail());
			servicedayZa.setProcessState("auth");
			Dao.save(servicedayZa);
			
			this.setResult(RESULT_OK);
			this.finish();			
		}
	}

	@Override
	public QuestionaireStep getPostQuestionaireStep() {
		// Returning null adds no extra step. The call itself is what marks the questionnaire as
		// successful for finishQuestionaire.
		zaQuestionnaireSuccessfull = true;
		return null;
	}
	
	


}
