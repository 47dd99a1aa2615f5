package com.ge.s24.questionaire.article.view;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.fragment.app.FragmentActivity;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ArticleDao;
import com.ge.s24.dao.MissionDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.article.ArticleGroupAdapter;
import com.ge.s24.questionaire.article.PreSummaryHandler;
import com.mc.framework.db.Dao;
import com.mc.framework.util.Compare;

import moco.p2s.client.communication.json.JSONObject;

/**
 * Read-only view of an article questionnaire answer: the articles with feedback, by group.
 * Tapping an article shows its answers.
 */
public class ArticleQuestionaireViewActivity extends FragmentActivity implements ExpandableListView.OnChildClickListener {

	private long answerId;
	private ArticleGroupAdapter adapter;

	public static Intent createIntent(long answerId) {
		Intent intent = new Intent(Application.getAppContext(), ArticleQuestionaireViewActivity.class);
		intent.putExtra("answer_id", answerId);
		return intent;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		answerId = getIntent().getLongExtra("answer_id", 0);
		Answer answer = Dao.read(answerId, Answer.class);
		Question question = Dao.read(answer.getQuestionId(), Question.class);
		Serviceday serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		Place place = Dao.read(serviceday.getPlaceId(), Place.class);

		// The article list is an option of the question, as in ArticleQuestionaireHandler.
		JSONObject options = question.getJsonOptions();
		Long articlelistId = options != null ? (Long) options.get("articlelistId") : null;

		ArticleDao articleDao = new ArticleDao(answerId, Compare.nvl(articlelistId, 0L), serviceday.getPlanDate(),
				place.getClientTradeGroupId(),
				MissionDao.getMissionIdByMissionAssignment(serviceday.getMissionAssignmentId()));
		articleDao.setOnlyFeedback(true);
		adapter = new ArticleGroupAdapter(this, articleDao);

		ExpandableListView listView = new ExpandableListView(this);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		setContentView(listView);

		getActionBar().setTitle(question.getQuestion());
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		ArticleDao.Article article = adapter.getChild(groupPosition, childPosition);

		AbstractAnswerViewHelper viewHelper = new AbstractAnswerViewHelper(this, false);
		ScrollView scrollView = viewHelper.createScrollableList();
		LinearLayout list = (LinearLayout) scrollView.getChildAt(0);
		for (AbstractAnswerViewHelper.Answer alAnswer : PreSummaryHandler.read(answerId, article.id)) {
			for (View answerView : viewHelper.getView(alAnswer)) {
				list.addView(answerView);
			}
			list.addView(viewHelper.createSeperatorView());
		}

		new AlertDialog.Builder(this).setTitle(article.name).setView(scrollView)
				.setPositiveButton(R.string.close, null).show();
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
