package com.ge.s24.questionaire.placement;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.PlacementDao;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Placement;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.PlacementQuestionaireActivity;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.util.fixedTable.TableFixHeaders;
import com.mc.framework.db.Dao;

/**
 * Table of placement answers for one answer at one place. Cells carry placement, question and
 * sort order tags; clicks open the matching questionnaire, and long clicks on placement cells
 * offer a reset.
 */
public class PlacementTableActivity extends AbstractQuestionaireActivity
		implements View.OnClickListener, View.OnLongClickListener, MenuItem.OnMenuItemClickListener
{
	private static final int MENU_PLACEMENT_RESET = 523;

	private TableFixHeaders table;
	private PlacementAnswerTableAdapter adapter;
	private PlacementDao placementDao;
	private long placeId;
	private MenuItem menuItem;

	private Answer answer;
	private Question question;
	private Question currentQuestion;
	private Placement currentPlacement;

	@Override
	public String getQuestionaireTitle()
	{
		return answer.getDetails();
	}

	public static Intent createIntent(Answer asset, long placeId)
	{
		Intent intent = new Intent(Application.getAppContext(), PlacementTableActivity.class);
		intent.putExtra("answer_id", asset.getId());
		intent.putExtra("placeId", placeId);
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		if (currentPlacement != null)
		{
			// Only ids are saved. The objects are read again from the database on restore.
			outState.putLong("currentPlacement", currentPlacement.getId());
		}
		if (currentQuestion != null)
		{
			outState.putLong("currentQuestion", currentQuestion.getId());
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("currentPlacement"))
			{
				currentPlacement = Dao.read(savedInstanceState.getLong("currentPlacement"), Placement.class);
			}
			if (savedInstanceState.containsKey("currentQuestion"))
			{
				currentQuestion = Dao.read(savedInstanceState.getLong("currentQuestion"), Question.class);
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Data and activity view setup run before super.onCreate, so the base class starts with
		// the answer and its question already loaded.
		initData();
		initActivityView();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.table_activity);
		table = (TableFixHeaders) findViewById(R.id.table);

		adapter = new PlacementAnswerTableAdapter(placementDao, PlacementTableActivity.this, this, this);

		table.setAdapter(adapter);
		setTitle(question.getQuestion());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu)
	{
		super.onCreateOptionsMenu(menu);
		menuItem = menu.add(Menu.NONE, Menu.NONE, 50, R.string.ok);
		menuItem.setIcon(R.drawable.ic_action_ok);
		menuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item)
	{
		if (item == menuItem || item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initData()
	{
		answer = Dao.read(getIntent().getLongExtra("answer_id", 0), Answer.class);
		serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		question = Dao.read(answer.getQuestionId(), Question.class);
		placeId = getIntent().getLongExtra("placeId", 0);
		placementDao = new PlacementDao(answer.getId(), placeId, serviceday.getPlanDate());
	}

	@Override
	public void onClick(View v)
	{
		Integer sortOrder = getTaggedInformationFromView(v);
		// A tapped question cell whose question has a sort order other than 0 opens only that
		// question. Any other cell with a placement opens the whole placement questionnaire.
		if (currentPlacement != null && currentQuestion != null && currentQuestion.getSortOrder() != 0)
		{
			Intent intent = PlacementIdependendQuestionaireActivity.createIntent(answer, currentPlacement.getId(),
					currentQuestion.getId(), sortOrder);
			startActivityForResult(intent, 1);
		}
		else if (currentPlacement != null)
		{
			Intent intent = PlacementQuestionaireActivity.createIntent(answer, currentPlacement.getId());
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Replaces the current question and placement with the tags of the tapped view. Missing tags
	 * clear the fields, and the return value is the sort order tag.
	 */
	private Integer getTaggedInformationFromView(View v)
	{
		Long placementId = (Long) v.getTag(R.id.tag_placement_id);
		Long questionId = (Long) v.getTag(R.id.tag_question_id);
		currentQuestion = questionId != null ? Dao.read(questionId, Question.class) : null;
		currentPlacement = placementId != null ? Dao.read(placementId, Placement.class) : null;
		return (Integer) v.getTag(R.id.tag_sort_order);
	}

	@Override
	public boolean onLongClick(View v)
	{
		getTaggedInformationFromView(v);
		// The reset menu is shown only for cells that carry a placement and no question, i.e. the
		// placement column.
		if (currentQuestion == null && currentPlacement != null)
		{
			PopupMenu popupMenu = new PopupMenu(this, v);

			MenuItem item = popupMenu.getMenu().add(Menu.NONE, MENU_PLACEMENT_RESET, 0, R.string.reset);
			item.setIcon(R.drawable.ic_delete);
			item.setOnMenuItemClickListener(this);
			popupMenu.show();

			return true;
		}
		return false;
	}

	@Override
	public void finish()
	{
		// If any placement feedback is incomplete, the user must confirm before leaving. Confirming
		// deletes the incomplete feedback in superFinish, and choosing No keeps the activity open.
		if (placementDao.getIncompletePlacementCount() > 0)
		{
			new AlertDialog.Builder(this) //
					.setMessage(R.string.unfinished_placement_feedbacks)//
					.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
					{
						@Override
						public void onClick(DialogInterface dialog, int which)
						{
							superFinish();
						}

					})//
					.setNegativeButton(R.string.no, null)//
					.create().show();
		}
		else
		{
			super.finish();
		}
	}

	/**
	 * Bypasses the incomplete-feedback check in finish() by calling the base finish directly.
	 */
	public void superFinish()
	{
		placementDao.deleteIncompletePlacementFeedback();
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// The adapter sets no row tag, so the whole table is read again.
		adapter.notifyDataSetChanged();
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		if (item.getItemId() == MENU_PLACEMENT_RESET)
		{
			// currentPlacement comes from the long-clicked cell. The menu only appears when that
			// cell has a placement.
			placementDao.resetPlacement(currentPlacement.getId());
			adapter.notifyDataSetChanged();
			return true;
		}
		return false;
	}

	@Override
	protected void addMenueDrawerEntries()
	{
	}

	@Override
	protected Fragment findStartFragment()
	{
		return null;
	}

	@Override
	public boolean handleBackHomeButton()
	{
		return true;
	}

	@Override
	public void onAnswerTreeHasChanged(AbstractAnswer answer)
	{
	}

	@Override
	public void finishQuestionaire(String message)
	{
	}

	@Override
	public QuestionaireStep getPostQuestionaireStep()
	{
		return null;
	}

	@Override
	public void finishQuestionaire()
	{
	}

	@Override
	public void finishQuestionaire(boolean reloadWithEffect)
	{
	}

	@Override
	public AbstractAnswer getAnswer(Question question, int depth)
	{
		return answer;
	}
}
