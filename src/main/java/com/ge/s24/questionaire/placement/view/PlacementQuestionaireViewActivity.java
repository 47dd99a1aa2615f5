package com.ge.s24.questionaire.placement.view;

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
import com.ge.s24.dao.PlacementDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractAnswerViewHelper;
import com.ge.s24.questionaire.placement.PlacementGroupAdapter;
import com.ge.s24.questionaire.placement.PlacementPreSummaryHandler;
import com.mc.framework.db.Dao;

/**
 * Read-only view of a placement questionnaire answer: the placements with feedback, by brand.
 * Tapping a placement shows its answers.
 */
public class PlacementQuestionaireViewActivity extends FragmentActivity implements ExpandableListView.OnChildClickListener {

	private long answerId;
	private PlacementGroupAdapter adapter;

	public static Intent createIntent(long answerId) {
		Intent intent = new Intent(Application.getAppContext(), PlacementQuestionaireViewActivity.class);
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

		PlacementDao placementDao = new PlacementDao(answerId, serviceday.getPlaceId(), serviceday.getPlanDate());
		placementDao.setOnlyFeedback(true);
		adapter = new PlacementGroupAdapter(this, placementDao);

		ExpandableListView listView = new ExpandableListView(this);
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(this);
		setContentView(listView);

		getActionBar().setTitle(question.getQuestion());
		getActionBar().setDisplayHomeAsUpEnabled(true);
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		PlacementDao.Placement placement = adapter.getChild(groupPosition, childPosition);

		AbstractAnswerViewHelper viewHelper = new AbstractAnswerViewHelper(this, false);
		ScrollView scrollView = viewHelper.createScrollableList();
		LinearLayout list = (LinearLayout) scrollView.getChildAt(0);
		for (AbstractAnswerViewHelper.Answer fpAnswer : PlacementPreSummaryHandler.read(answerId, placement.id)) {
			for (View answerView : viewHelper.getView(fpAnswer)) {
				list.addView(answerView);
			}
			list.addView(viewHelper.createSeperatorView());
		}

		new AlertDialog.Builder(this).setTitle(placement.placement_sort).setView(scrollView)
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
