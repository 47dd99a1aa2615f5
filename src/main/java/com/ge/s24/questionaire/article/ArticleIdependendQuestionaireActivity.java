/*
 * Runs one question of a sub-questionnaire for a single article, as a child screen that returns
 * its result to the caller. A caller builds the launch intent with the answer, article, question
 * and sort order ids. On creation the activity loads those records and the questionnaire reached
 * through the question's reference before the base class sets up. Per-article answers live in
 * al_answer rows keyed by answer, article, question and sort order, and leaving the screen hands
 * back the question and article.
 */
package com.ge.s24.questionaire.article;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

public class ArticleIdependendQuestionaireActivity extends AbstractQuestionaireActivity {

	private Answer answer;
	private Article article;
	private Question question;

	public static Intent createIntent(Answer answer, long articleId, long questionId, int sortOrder) {
		Intent intent = new Intent(Application.getAppContext(), ArticleIdependendQuestionaireActivity.class);
		intent.putExtra("answer_id", answer.getId());
		intent.putExtra("article_id", articleId);
		intent.putExtra("question_id", questionId);
		intent.putExtra("sort_order", sortOrder);
		return intent;
	}

	@Override
	protected void addMenueDrawerEntries() {
	}

	protected boolean isQuestinaireComplete() {
		return false;
	}

	@Override
	protected void stopScanner() {
	}

	@Override
	public QuestionaireStep getPostQuestionaireStep() {
		return null;
	}

	/**
	 * The entities and questionaire must be loaded before initActivityView and super.onCreate, so
	 * the base class sees them during setup.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		article = Dao.read(getIntent().getLongExtra("article_id", -1L), Article.class);
		answer = Dao.read(getIntent().getLongExtra("answer_id", -1L), Answer.class);
		serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		question = Dao.read(getIntent().getLongExtra("question_id", -1L), Question.class);
		long question_id = question.getId();
		long answer_id = answer.getId();
		// The questionaire is the one the question's reference_id points to, found through the
		// parent answer; it is null if the answer does not belong to that question.
		questionaire = Dao.readObject(Questionaire.class, 
				"SELECT q.* "+
				"\tFROM answer a"+
				"  JOIN question qq"+
				"    ON a.question_id = qq.id "+
				"\t  AND qq.id = "+question_id+
				" JOIN questionaire q"+
				"    ON qq.reference_id = q.id "+
				"WHERE a.id = "+answer_id
		);
		initActivityView();

		super.onCreate(savedInstanceState);
	}

	@Override
	public void finishQuestionaire(String text) {
	}

	@Override
	public String getQuestionaireTitle() {
		return article.getName();
	}

	@Override
	public AbstractAnswer getAnswer(Question question, int sortOrder) {
		// A row whose sort_order is null matches any sortOrder: for sortOrder 2, rows with
		// sort_order 2 or null both qualify.
		String query = "SELECT * FROM al_answer "
				+ "WHERE answer_id = ? "
				+ "  AND article_id = ? "
				+ "  AND question_id = ? "
				+ "  AND ifnull(sort_order,"+sortOrder+") = "+sortOrder
				;
		String[] args = new String[] { answer.getId()+"", article.getId()+"", question.getId()+"" };
		AlAnswer al = Dao.readObject(AlAnswer.class, query, args);
		// With no stored row, a new unsaved AlAnswer is built with a fresh id and all four keys.
		if(al == null){
			al = new AlAnswer();
			al.setId(Dao.getUniqueId());
			al.setQuestionId(question.getId());
			al.setSortOrder(sortOrder);
			al.setAnswerId(answer.getId());
			al.setArticleId(article.getId());
		}
		// A soft-deleted row found by the query is revived, so re-answering reuses its id.
		al.setDeleted(false);
		return al;
	}

	@Override
	protected Fragment findStartFragment() {
		// nextIsBack makes the handler fragment treat "next" as leaving, since only this one
		// question is shown; the sort order defaults to 0.
		Fragment fragment = QuestionType.getHandler(question);
		Bundle args = fragment.getArguments();
		args.putBoolean("nextIsBack", true);
		args.putInt("sortOrder", getIntent().getIntExtra("sort_order", 0));
		fragment.setArguments(args);
		return fragment;
	}

	@Override
	protected boolean handleBackHomeButton() {
		finishQuestionaire();
		return true;
	}

	/**
	 * Returns RESULT_OK with the question and article as serializable extras, then closes.
	 */
	@Override
	public void finishQuestionaire() {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("question", question);
		b.putSerializable("article", article);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 *
	 * @param allDischarged ignored in this class
	 */
	@Override
	public void finishQuestionaire(boolean allDischarged) {
		Intent intent = new Intent();
		Bundle b = new Bundle();
		b.putSerializable("question", question);
		b.putSerializable("article", article);
		intent.putExtras(b);
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public void onAnswerTreeHasChanged(AbstractAnswer reference) {
		// Soft-deletes every al_answer row for the same answer and article with a higher sort
		// order, across all questions: a reference at sort order 1 flags rows 2, 3 and up. Single
		// quotes in the login user are doubled to keep the SQL literal intact.
		AlAnswer a = (AlAnswer) reference;
		Database.getDatabase().execSQL(
			"UPDATE al_answer SET deleted = 1"+
			", \t   mod_stamp = "+Application.getModStamp()+
			", \t   mod_user = '"+Application.getLoginUser().replace("'", "''")+"' "+
			"WHERE answer_id =  "+a.getAnswerId()+
			"  AND article_id =  "+a.getArticleId()+
			"  AND sort_order > "+reference.getSortOrder()
		);
	}


}
