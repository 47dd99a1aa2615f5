/*
 * Shows a fixed-header table of the articles for one parent answer and article list, and opens
 * per-article questionnaires when a cell is tapped or a barcode is scanned. onCreate loads the
 * answer, serviceday, question and place from the intent extras. It then builds one ArticleDao
 * scoped to them, which the table adapter, the reset actions and the finish check all share. Taps
 * copy view tags into currentArticle, currentQuestion and currentRow; these are saved across
 * recreation and tell onActivityResult which row to refresh. Closing with incomplete article
 * feedback asks for confirmation, and that feedback is deleted before the screen closes.
 */
package com.ge.s24.questionaire.article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ArticleDao;
import com.ge.s24.dao.MissionDao;
import com.ge.s24.domain.AbstractAnswer;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Articlelist;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.ArticleQuestionaireActivity;
import com.ge.s24.questionaire.article.pathHandler.ArticleEnsureCorrectPathHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.util.Effect;
import com.ge.s24.util.fixedTable.TableFixHeaders;
import com.mc.framework.db.Dao;

public class ArticleTableActivity extends AbstractQuestionaireActivity
		implements View.OnClickListener, View.OnLongClickListener, MenuItem.OnMenuItemClickListener
{
	/**
	 * Item id of the popup reset entry added in onLongClick and matched in onMenuItemClick.
	 */
	private static final int MENU_ARTICLE_RESET = 522;

	private TableFixHeaders table;
	private ArticleAnswerTableAdapter adapter;
	private Serviceday serviceday;
	private AlertDialog mDialogFormBarcodeScanner;
	private ArticleDao articleDao;
	private long articleListId;
	private MenuItem menuItem;

	private Question rootQuestion;
	private Answer answer;
	private Question question;
	private Question currentQuestion;
	private Article currentArticle;
	/**
	 * Row of the last tapped cell, passed to notifyDataSetChanged(currentRow) so only that row is
	 * refreshed; null when the view carried no row tag.
	 */
	private Integer currentRow;

	@Override
	public String getQuestionaireTitle()
	{
		// Valid only after initData has loaded answer in onCreate.
		return answer.getDetails();
	}

	@Override
	public void onBarcodeReceived(String barcode)
	{
		Articlelist articlelist = Dao.read(articleListId, Articlelist.class);
		ArticlelistOptions options = new ArticlelistOptions(articlelist.getOptions(), articlelist.getArticlelistType());
		// The "#BARCODECAM#" marker is removed, so the EAN and article-number lookups see only the
		// code itself.
		if (barcode != null && barcode.startsWith("#BARCODECAM#"))
		{
			barcode = barcode.replace("#BARCODECAM#", "");
		}
		ArticleDao.Article article = articleDao.getArticleByEAN(barcode);

		// The article-number fallback is tried only when the article list's options enable
		// scanning article numbers.
		if (article == null && options.getScanArticleNumber())
		{
			article = articleDao.getArticleByNum(barcode);
		}

		if (article == null)
		{
			Toast.makeText(ArticleTableActivity.this, R.string.ean_not_found, Toast.LENGTH_SHORT).show();
			Effect.beep2();
		}
		else
		{
			Effect.beep1();
			// Uses the same request code, 2, as a tap on an article cell; onActivityResult does
			// not branch on the request code.
			Intent intent = ArticleQuestionaireActivity.createIntent(answer, article.id, true);
			startActivityForResult(intent, 2);
		}
	}

	/**
	 * Lazily resolves the questionaire through answer, question and the question's reference id,
	 * then its first non-deleted question by sort_order. It reports whether that question has the
	 * existence type; both results are cached, so later calls run no queries.
	 */
	private boolean isExistenceQuestion()
	{
		if (questionaire == null)
		{
			long answerId = answer.getId();
			// @formatter:off
			String sql = "SELECT q.* \t"
					+ "FROM answer a "
					+ " JOIN question qq "
					+ "   ON a.question_id = qq.id "
					+ " JOIN questionaire q "
					+ "   ON qq.reference_id = q.id "
					+ "WHERE a.id = " + answerId;
			// @formatter:on
			questionaire = Dao.readObject(Questionaire.class, sql);
		}
		if (rootQuestion == null)
		{
			String[] args = { questionaire.getId() + "" };
			// @formatter:off
			String sql = "SELECT * "
					+ "FROM question "
					+ "WHERE questionaire_id = ? "
					+ "AND deleted = 0 "
					+ "ORDER BY sort_order ASC LIMIT 1";
			// @formatter:on
			rootQuestion = Dao.readObject(Question.class, sql, args);
		}
		return QuestionType.existence.name().equals(rootQuestion.getType());
	}

	/**
	 * Marks the article as present by setting the first AL question's value to 1 when it is unset
	 * or zero, creating the AlAnswer if none exists yet. A nonzero value is left unchanged and not
	 * saved again.
	 */
	private void handleExistenceQuestion(ArticleDao.Article article)
	{
		AlAnswer alAnswer = articleDao.getAlAnswerBy(answer.getId(), article.id,
				articleDao.getAlQuestions().get(0).getId());
		if (alAnswer == null)
		{
			alAnswer = new AlAnswer();
			alAnswer.setAnswerId(answer.getId());
			alAnswer.setQuestionId(articleDao.getAlQuestions().get(0).getId());
			alAnswer.setArticleId(article.id);
		}
		if (alAnswer.getNumValue() == null || alAnswer.getNumValue() == 0)
		{
			alAnswer.setNumValue(1d);
			alAnswer.setCharValue("1");
			Dao.save(alAnswer);
		}

		// A fresh adapter is set so the table reloads with the saved value; the adapter field is
		// replaced too, because onActivityResult refreshes through it.
		adapter = new ArticleAnswerTableAdapter(articleDao, ArticleTableActivity.this, this, this);

		table.setAdapter(adapter);

	}

	/**
	 * The extra keys "answer_id" and "articlelistId" are read back in initData.
	 */
	public static Intent createIntent(Answer asset, long articleListId)
	{
		Intent intent = new Intent(Application.getAppContext(), ArticleTableActivity.class);
		intent.putExtra("answer_id", asset.getId());
		intent.putExtra("articlelistId", articleListId);
		return intent;
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		super.onSaveInstanceState(outState);
		// Only non-null selections are written, which is why onRestoreInstanceState checks
		// containsKey and otherwise leaves the fields null; only ids are stored, and objects are
		// re-read from Dao.
		if (currentArticle != null)
		{
			outState.putLong("currentArticle", currentArticle.getId());
		}
		if (currentQuestion != null)
		{
			outState.putLong("currentQuestion", currentQuestion.getId());
		}
		if (currentRow != null)
		{
			outState.putInt("currentRow", currentRow);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		super.onRestoreInstanceState(savedInstanceState);
		if (savedInstanceState != null)
		{
			if (savedInstanceState.containsKey("currentArticle"))
			{
				currentArticle = Dao.read(savedInstanceState.getLong("currentArticle"), Article.class);
			}
			if (savedInstanceState.containsKey("currentQuestion"))
			{
				currentQuestion = Dao.read(savedInstanceState.getLong("currentQuestion"), Question.class);
			}
			if (savedInstanceState.containsKey("currentRow"))
			{
				currentRow = savedInstanceState.getInt("currentRow");
			}
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		// Data is loaded before super.onCreate, so answer, question and articleDao are already set
		// when the base class's onCreate runs.
		initData();
		initActivityView();
		super.onCreate(savedInstanceState);

		setContentView(R.layout.table_activity);
		table = (TableFixHeaders) findViewById(R.id.table);

		adapter = new ArticleAnswerTableAdapter(articleDao, ArticleTableActivity.this, this, this);

		table.setAdapter(adapter);
		setTitle(question.getQuestion());
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getActionBar().setHomeButtonEnabled(true);
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		// The camera scanner is shown on every resume and hidden only in onDestroy.
		showCamerabarcodeScanner();
	}


	@Override
	protected void onDestroy()
	{
		hideCamerabarcodeScanner();
		stopBarcodeListnerWithoutStop();
		super.onDestroy();
	}

	/**
	 * @see android.app.Activity#onCreateOptionsMenu(android.view.Menu)
	 */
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
		// Both the OK action and Up go through the overridden finish(), so both get the
		// unfinished-feedback prompt.
		if (item == menuItem)
		{
			finish();
			return true;
		}
		if (item.getItemId() == android.R.id.home)
		{
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	private void initData()
	{

		// Missing extras default to id 0.
		answer = Dao.read(getIntent().getLongExtra("answer_id", 0), Answer.class);
		serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		question = Dao.read(answer.getQuestionId(), Question.class);
		Place place = Dao.read(serviceday.getPlaceId(), Place.class);
		articleListId = getIntent().getLongExtra("articlelistId", 0);
		// The DAO is scoped to the answer, the article list, the serviceday's plan date, the
		// place's client trade group and the mission resolved from the mission assignment.
		articleDao = new ArticleDao(answer.getId(), articleListId, serviceday.getPlanDate(),
				place.getClientTradeGroupId(),
				MissionDao.getMissionIdByMissionAssignment(serviceday.getMissionAssignmentId()));
	}

	@Override
	public void onClick(View v)
	{
		// Besides returning the sort order, this overwrites currentRow, currentQuestion and
		// currentArticle from the view's tags.
		Integer sortOrder = getTaggedInformationFromView(v);
		// A cell tied to a question with a nonzero sort order opens the independent questionnaire
		// at that question (request 1). An article cell without a question, or one whose question
		// has sort order 0, opens the full article questionnaire (request 2).
		if (currentArticle != null && currentQuestion != null && currentQuestion.getSortOrder() != 0)
		{
			Intent intent = ArticleIdependendQuestionaireActivity.createIntent(answer, currentArticle.getId(),
					currentQuestion.getId(), sortOrder);
			startActivityForResult(intent, 1);
		}
		else
		{
			if (currentArticle != null)
			{
				Intent intent = ArticleQuestionaireActivity.createIntent(answer, currentArticle.getId());
				startActivityForResult(intent, 2);
			}
		}

	}

	/**
	 * Each absent tag clears its field, so a selection from an earlier tap never carries over to a
	 * cell that lacks that tag.
	 */
	private Integer getTaggedInformationFromView(View v)
	{
		Long articleId = (Long) v.getTag(R.id.tag_article_id);
		Long questionId = (Long) v.getTag(R.id.tag_question_id);
		Integer sortOrder = (Integer) v.getTag(R.id.tag_sort_order);
		currentRow = (Integer) v.getTag(R.id.tag_row);
		if (questionId != null)
		{
			currentQuestion = Dao.read(questionId, Question.class);
		}
		else
		{
			currentQuestion = null;
		}
		if (articleId != null)
		{
			currentArticle = Dao.read(articleId, Article.class);
		}
		else
		{
			currentArticle = null;
		}
		return sortOrder;
	}

	@Override
	public boolean onLongClick(View v)
	{
		getTaggedInformationFromView(v);
		// The reset popup is offered only on cells that carry an article but no question;
		// otherwise false is returned and the long click is not consumed.
		if (currentQuestion == null && currentArticle != null)
		{
			PopupMenu popupMenu = new PopupMenu(this, v);

			MenuItem item = popupMenu.getMenu().add(Menu.NONE, MENU_ARTICLE_RESET, 0, R.string.reset);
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

		// With incomplete feedback, Yes goes to superFinish, which deletes it and closes; No, a
		// null listener, only dismisses the dialog and keeps the screen open.
		if (articleDao.getIncompleteArticleCount() > 0)
		{
			new AlertDialog.Builder(this) //
					.setMessage(R.string.unfinished_article_feedbacks)//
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
	 * Calls super.finish() directly, so the incomplete-feedback check in finish() is skipped after
	 * the deletion.
	 */
	public void superFinish()
	{
		articleDao.deleteIncompleteArticleFeedback();
		super.finish();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		// -1 means no reset is pending; any other id is reset once and then cleared.
		if (Application.getIdToReset() != -1)
		{
			articleDao.resetArticle(Application.getIdToReset());
			Application.clearIDToReset();
		}
		if (currentArticle != null && answer != null && adapter != null)
		{
			// The handler is created only for what its constructor does with the article, answer
			// and adapter questions; the instance is not kept.
			new ArticleEnsureCorrectPathHandler(currentArticle.getId(), answer.getId(), adapter.getQuestions());

			adapter.notifyDataSetChanged(currentRow);
		}
		else
		{
			// Without a current article, a result with a "message" extra refreshes only
			// currentRow; any other result reloads the whole table.
			if (data != null && data.hasExtra("message"))
			{
				adapter.notifyDataSetChanged(currentRow);
			}
			else
			{
				adapter.notifyDataSetChanged();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private void showBarcodeScannedArticle(String barcode)
	{
		// An open dialog is reused by replacing its message, so repeated scans do not stack
		// dialogs.
		if (mDialogFormBarcodeScanner != null && mDialogFormBarcodeScanner.isShowing())
		{
			mDialogFormBarcodeScanner.setMessage("Article " + barcode + " is scanned");
		}
		else
		{
			mDialogFormBarcodeScanner = new AlertDialog.Builder(this).setMessage("Article " + barcode + " is scanned")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener()
			{

				@Override
				public void onClick(DialogInterface dialog, int which)
				{
					// Nothing to do

				}
			}).show();
		}
	}

	@Override
	public boolean onMenuItemClick(MenuItem item)
	{
		switch (item.getItemId())
		{
			case MENU_ARTICLE_RESET:
			{
				// Acts on the article stored by the long click that opened this popup.
				articleDao.resetArticle(currentArticle.getId());
				adapter.notifyDataSetChanged(currentRow);
				return true;
			}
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

	/**
	 * Ignores question and depth and returns the parent answer for every request.
	 */
	@Override
	public AbstractAnswer getAnswer(Question question, int depth)
	{
		return answer;
	}
}
