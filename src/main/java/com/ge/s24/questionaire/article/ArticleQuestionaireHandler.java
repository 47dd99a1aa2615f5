/*
 * Drives an article questionnaire screen with three tabs over one ArticleDao: grouped categories,
 * mandatory articles and a text search. Taps, long-press menus and barcode scans open a
 * per-article feedback activity, and an article table activity opens when the input view is built.
 * Results from those activities reset articles when asked and reload all three lists. The position
 * fields and currentArticleGroupAdapter are set by a long press and then read by the menu and
 * group-feedback callbacks. They are saved and restored across instance state. validate() writes
 * the done count into the answer and blocks completion while required articles are missing.
 */
package com.ge.s24.questionaire.article;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TabHost;
import android.widget.Toast;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ArticleDao;
import com.ge.s24.dao.MissionDao;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.Articlelist;
import com.ge.s24.domain.Place;
import com.ge.s24.domain.Questionaire;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.ArticleQuestionaireActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.mc.framework.util.Compare;
import com.ge.s24.util.Effect;
import com.ge.s24.util.MenuView;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;

public class ArticleQuestionaireHandler extends AbstractQuestionHandler implements TabHost.OnTabChangeListener, BluetoothScanner.OnBarcodeListener, TextWatcher, ExpandableListView.OnChildClickListener,
		AdapterView.OnItemClickListener, MenuItem.OnMenuItemClickListener, AdapterView.OnItemLongClickListener, DialogInterface.OnClickListener {

	/**
	 * Request codes tell onActivityResult which flow returned; the single-article and table
	 * results share one branch, while the group result continues the walk through a group.
	 */
	private static final int REQUEST_CODE_FEEDBACK_ARTICLE = 3423;

	private static final int REQUEST_CODE_FEEDBACK_GROUP = 1231;

	private static final int REQUEST_CODE_ARTICLE_TABLE = 785;

	private Long clientTradeGroupId;
	private ArticleDao articleDao;

	private ArticleGroupAdapter categoryAdapter;

	private ArticleGroupAdapter mandatoryCategoryAdapter;

	private ArticleSearchCursorAdapter searchAdapter;

	private ExpandableListView articleCategoryList;
	
	private ExpandableListView articleMandatoryList;
	
	private ListView articleSearchList;

	private static final String TAB_TAG_CATEGORY = "tab_article_category";

	private static final String TAB_TAG_MANDATORY = "tab_article_mandatory";
	
	private static final String TAB_TAG_SEARCH = "tab_article_search";

	private Long articlelistId;

	/**
	 * Table-view drawer entry added in onResume and removed in onPause, so it is only present
	 * while the handler is visible.
	 */
	private MenuView.MenuEntry entry;

	private int currentGroupPosition;

	private int currentArticlePosition;

	private static final int MENU_GROUP_FEEDBACK = 1;

	private static final int MENU_GROUP_RESET = 2;

	private static final int MENU_ARTICLE_FEEDBACK = 3;

	private static final int MENU_ARTICLE_RESET = 4;

	/**
	 * Adapter of the list last long-pressed; null after a long press in the search list.
	 */
	private ArticleGroupAdapter currentArticleGroupAdapter;

	/**
	 * Read from the article list options; when set, a scanned code that matches no EAN is retried
	 * as an article number.
	 */
	private Boolean scanArticleNumber;

	private ArticleDao.Article currentArticle;

	/**
	 * Id of an earlier answer that can prefill this one; non-null makes addInputView ask before
	 * opening the table.
	 */
	private Long answerIdPrefill;
	
	private AlertDialog mDialogFromBarcodeScanner;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// The article list id comes from the question options and defaults to 0. The trade group
		// comes from the serviceday's place. Both feed the shared ArticleDao and the mandatory
		// adapter.
		super.onCreate(savedInstanceState);

		articlelistId = getOption("articlelistId", 0L);
		clientTradeGroupId = Dao.read(getServiceday().getPlaceId(), Place.class).getClientTradeGroupId();
		articleDao = new ArticleDao(getAnswerId(), articlelistId, getServiceday().getPlanDate(), clientTradeGroupId, 
				MissionDao.getMissionIdByMissionAssignment(getServiceday().getMissionAssignmentId()));

		categoryAdapter = new ArticleGroupAdapter(getActivity(), articleDao);
		mandatoryCategoryAdapter = new MandatoryArticleGroupAdapter(getActivity(), getServiceday(), articlelistId, getAnswerId(), clientTradeGroupId);
		searchAdapter = new ArticleSearchCursorAdapter(getContext(), articleDao);

		Articlelist articlelist = Dao.read(articlelistId, Articlelist.class);

		if (articlelist != null) {
			scanArticleNumber = new ArticlelistOptions(articlelist.getOptions(), articlelist.getArticlelistType()).getScanArticleNumber();

			Questionaire questionnaire = Dao.read(getQuestion().getReferenceId(), Questionaire.class);

			// The answer is saved here before any article feedback or prefill lookup refers to it.
			Dao.save(abstractAnswer);

			// Prefill only searches the latest real serviceday before this one for a usable
			// answer.
			if (questionnaire.isPrefill()) {
				Serviceday latestReal = ServicedayDao.getLatestReal(getServiceday());
				answerIdPrefill = articleDao.getPossiblePrefillAnswer(latestReal);
			}

			if (savedInstanceState != null) {

				// Defaults of -1 mean no article was selected, and no current article is restored
				// then.
				currentGroupPosition = savedInstanceState.getInt("currentGroupPosition", -1);
				currentArticlePosition = savedInstanceState.getInt("currentArticlePosition", -1);

				// The adapter is stored by a tag rather than a reference, so the restored handler
				// maps the tag back onto its own freshly built adapter.
				if (savedInstanceState.getString("currentArticleGroupAdapter", "-").equals("mandatory")) {
					currentArticleGroupAdapter = mandatoryCategoryAdapter;
				} else if (savedInstanceState.getString("currentArticleGroupAdapter", "-").equals("category")) {
					currentArticleGroupAdapter = categoryAdapter;
				}

				if (currentArticleGroupAdapter != null && currentArticlePosition > -1) {
					currentArticle = currentArticleGroupAdapter.getChild(currentGroupPosition, currentArticlePosition);
				}

			}
		} else {
			// Without an article list nothing can be shown, so a dialog that cannot be dismissed
			// otherwise finishes the activity.
			new AlertDialog.Builder(getContext()).setMessage(R.string.errorMsg_noArticleList).setCancelable(false)
					.setTitle(android.R.string.dialog_alert_title).setIcon(android.R.drawable.ic_dialog_alert)
					.setNeutralButton(R.string.ok, new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							getActivity().finish();
						}
					}).show();
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("currentGroupPosition", currentGroupPosition);
		outState.putInt("currentArticlePosition", currentArticlePosition);

		// The mandatory subclass is tested first, because it also passes the ArticleGroupAdapter
		// check.
		if (currentArticleGroupAdapter instanceof MandatoryArticleGroupAdapter) {
			outState.putString("currentArticleGroupAdapter", "mandatory");
		} else if (currentArticleGroupAdapter instanceof ArticleGroupAdapter) {
			outState.putString("currentArticleGroupAdapter", "category");
		}

	};

	public void onResume() {
		super.onResume();

		if (getActivity() instanceof FeedbackQuestionaireActivity) {

			// The table entry is offered only when hosted by the feedback questionnaire activity;
			// onPause removes the same entry.
			entry = ((AbstractQuestionaireActivity) getActivity()).menuView.add(R.drawable.ic_table, getString(R.string.table_view),
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							openArticleTableActivity();
						}
					});
		}
	}
	
	public void openArticleTableActivity() {
		
		((AbstractQuestionaireActivity) getActivity()).closeDawer();
		
		// The table activity's result comes back under REQUEST_CODE_ARTICLE_TABLE and is handled
		// like a single-article result.
		Intent intent = ArticleTableActivity.createIntent((Answer) abstractAnswer, articlelistId);
        startActivityForResult(intent, REQUEST_CODE_ARTICLE_TABLE);
	}

	public void onPause() {
		super.onPause();

		if (getActivity() instanceof FeedbackQuestionaireActivity) {
			((AbstractQuestionaireActivity) getActivity()).menuView.remove(entry);
		}

	};

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout inputView, final Bundle savedInstanceState) {

		// Lists must be bound to their adapters and listeners here, because onActivityResult and
		// reloadArticleLists use these views.
		inflater.inflate(R.layout.article_questionaire_overview, inputView);

		initializeTabs(inputView);
		
		articleCategoryList = (ExpandableListView) inputView.findViewById(R.id.article_category);
		articleCategoryList.setAdapter(categoryAdapter);
		articleCategoryList.setOnChildClickListener(this);
		articleCategoryList.setOnItemLongClickListener(this);

		articleMandatoryList = (ExpandableListView) inputView.findViewById(R.id.article_mandatory);
		articleMandatoryList.setAdapter(mandatoryCategoryAdapter);
		articleMandatoryList.setOnChildClickListener(this);
		articleMandatoryList.setOnItemLongClickListener(this);

		EditText searchText = (EditText) inputView.findViewById(R.id.searchField);
		searchText.addTextChangedListener(this);

		articleSearchList = (ListView) inputView.findViewById(R.id.article_search);
		articleSearchList.setAdapter(searchAdapter);
		articleSearchList.setOnItemClickListener(this);
		articleSearchList.setOnItemLongClickListener(this);

		// With a prefill candidate the user chooses: "yes" runs this handler's onClick to start
		// the prefill, "no" opens the table; otherwise the table opens at once.
		if (answerIdPrefill != null) {
			new AlertDialog.Builder(getContext()).setMessage(R.string.prefill_article_questionaire_confirmation)
					.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							openArticleTableActivity();
						}
					}).setPositiveButton(R.string.yes, this).show();
		} else {
			openArticleTableActivity();
		}

	}

	private void initializeTabs(View inputView) {
		TabHost tabHost = (TabHost) inputView.findViewById(android.R.id.tabhost);
		tabHost.setup();

		// Tab tags map to content views in the inflated layout; onTabChanged does nothing, so
		// switching tabs needs no extra work.
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_CATEGORY).setContent(R.id.tab_article_category).setIndicator(getText(R.string.category)));
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_MANDATORY).setContent(R.id.tab_article_mandatory).setIndicator(getText(R.string.mandatory_article)));
		
		tabHost.addTab(tabHost.newTabSpec(TAB_TAG_SEARCH).setContent(R.id.tab_article_search).setIndicator(getText(R.string.search)));

		tabHost.setOnTabChangedListener(this);
	}

	@Override
	public void onTabChanged(String tabId) {

	}

	@Override
	protected String validate() {
		// The done count becomes both the numeric value and the display text of the answer, and it
		// is saved before validation can fail.
		ArticleDao.ArticleGroup articleTotal = articleDao.getArticleTotal();
		abstractAnswer.setNumValue((double) articleTotal.done);
		abstractAnswer.setCharValue(getString(R.string.x_article, articleTotal.done + ""));
		Dao.save(abstractAnswer);

		// A mandatory question needs every article done, while an optional one still needs all
		// mandatory articles. Example: done 3 of total 5 on a mandatory question returns the
		// "feedback all" message.
		if (mandatory) {
			if (articleTotal.done < articleTotal.total) {
				return getString(R.string.please_feedback_all_article);
			}
		} else {

			ArticleDao.ArticleGroup articleTotalMandatory = articleDao.getArticleTotalMandatory();

			if (articleTotalMandatory.done < articleTotalMandatory.total) {
				return getString(R.string.please_feedback_all_mandatory_article);
			}

		}

		// Incomplete article feedback is removed only when validation passes; null signals
		// success.
		articleDao.deleteIncompleteArticleFeedback();

		return null;
	}

	@Override
	public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus scannerStatus, String message) {

	}

	@Override
	public void onScannerException(ScannerException e) {

	}

	@Override
	public void onBarcodeReceived(String barcode) {
		// The EAN lookup comes first. The article-number lookup runs only when the list option
		// allows it. A miss gives a toast and beep2, a hit gives beep1.
		ArticleDao.Article article = articleDao.getArticleByEAN(barcode);

		if (article == null && scanArticleNumber) {
			article = articleDao.getArticleByNum(barcode);
		}

		if (article == null) {
			Toast.makeText(getActivity(), R.string.ean_not_found, Toast.LENGTH_SHORT).show();
			Effect.beep2();
		} else {
			Effect.beep1();
			// The scanner variant passes true to createIntent, marking the feedback activity as
			// started from a scan.
			openArticleFeedbackFrombarcodeScanner(article.id, REQUEST_CODE_FEEDBACK_ARTICLE);
		}

	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {

	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {

	}

	@Override
	public void afterTextChanged(Editable s) {
		// Each edit re-runs the search; the adapter decides whether the text is long enough to
		// query.
		searchAdapter.search(s.toString());

	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		openArticleFeedback(id, REQUEST_CODE_FEEDBACK_ARTICLE);
	}

	private void openArticleFeedback(long articleId, int reuqestCode) {
		// The answer is saved before the feedback activity starts, so that activity works on the
		// stored record.
		Dao.save(abstractAnswer);
		Intent intent = ArticleQuestionaireActivity.createIntent((Answer) abstractAnswer, articleId);
		startActivityForResult(intent, reuqestCode);
	}
	
	private void openArticleFeedbackFrombarcodeScanner(long articleId, int reuqestCode) {
		Dao.save(abstractAnswer);
		Intent intent = ArticleQuestionaireActivity.createIntent((Answer) abstractAnswer, articleId, true);
		startActivityForResult(intent, reuqestCode);
	}
	
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {

		switch (requestCode) {
		case REQUEST_CODE_FEEDBACK_ARTICLE:
		case REQUEST_CODE_ARTICLE_TABLE:


			// -1 means no article is waiting for a reset; the id is cleared after use, so it is
			// reset only once.
			if (Application.getIdToReset() != -1) {
				articleDao.resetArticle(Application.getIdToReset());
				Application.clearIDToReset();
			}
			
			// A returned "message" extra holds a scanned article number, which is shown in a
			// dialog.
			if(intent != null && intent.hasExtra("message")) {
				String articleNumber = intent.getStringExtra("message");
				showBarcodeScannedArticle(articleNumber);
			}

			// reload the lists after a short delay
			new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
				@Override
				public void run() {
					reloadArticleLists();
				}
			}, 50);

			break;
		case REQUEST_CODE_FEEDBACK_GROUP:

			if (resultCode == android.app.Activity.RESULT_OK) {
				// A confirmed group feedback refreshes the current adapter so the walk sees
				// updated done values, then opens the next open article; any other result just
				// reloads the lists.
				currentArticleGroupAdapter.reload();
				openNextArticleFeedbackInGroup();
			} else {
				reloadArticleLists();
			}

		}

		super.onActivityResult(requestCode, resultCode, intent);
	}

	/**
	 * Each adapter reloads its data and its list is invalidated so visible rows redraw with new
	 * done states.
	 */
	public void reloadArticleLists() {
		categoryAdapter.reload();
		articleCategoryList.invalidateViews();

		mandatoryCategoryAdapter.reload();
		articleMandatoryList.invalidateViews();

		searchAdapter.reload();
		articleSearchList.invalidateViews();
	}

	@Override
	public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
		openArticleFeedback(id, REQUEST_CODE_FEEDBACK_ARTICLE);
		return true;
	}

	/**
	 * Walks the current group from currentArticlePosition and opens the first child with done ==
	 * 0, returning so onActivityResult can continue the walk. Example: children done [1,0,1] from
	 * position 0 opens position 1. If none remain, the lists are reloaded.
	 */
	public void openNextArticleFeedbackInGroup() {
		int itemChildCount = currentArticleGroupAdapter.getChildrenCount(currentGroupPosition);

		while (currentArticlePosition < itemChildCount) {
			currentArticle = currentArticleGroupAdapter.getChild(currentGroupPosition, currentArticlePosition);
			if (currentArticle.done == 0) {
				openArticleFeedback(currentArticle.id, REQUEST_CODE_FEEDBACK_GROUP);
				return;
			} else {
				currentArticlePosition++;
			}
		}

		// all feedbacked
		reloadArticleLists();

	}

	@Override
	public boolean onMenuItemClick(MenuItem item) {
		// The ids match the items added in onItemLongClick; article actions use currentArticle set
		// there.
		if (item.getItemId() == MENU_GROUP_FEEDBACK) {
			openNextArticleFeedbackInGroup();
		} else if (item.getItemId() == MENU_GROUP_RESET) {
			showResetGroupConfirmation();
		} else if (item.getItemId() == MENU_ARTICLE_FEEDBACK) {
			openArticleFeedback(currentArticle.id, REQUEST_CODE_FEEDBACK_ARTICLE);
		} else if (item.getItemId() == MENU_ARTICLE_RESET) {
			articleDao.resetArticle(currentArticle.id);
			reloadArticleLists();
		}

		return false;
	}

	private void showResetGroupConfirmation() {
		// An unnamed group is shown with the "without group" text, and the same name is passed to
		// resetGroup on the DAO of the adapter that was pressed.
		new AlertDialog.Builder(getActivity())
				.setMessage(
						getString(R.string.reset_group_confirmation,
								Compare.nvl(currentArticleGroupAdapter.getGroup(currentGroupPosition).name, getString(R.string.without_group))))
				.setNegativeButton(R.string.cancel, null).setPositiveButton(R.string.reset, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						currentArticleGroupAdapter.getArticleDao().resetGroup(currentArticleGroupAdapter.getGroup(currentGroupPosition).name);
						reloadArticleLists();
					}
				}).show();
	}
	
	private void showBarcodeScannedArticle(String articleNumber) {
		// An open scan dialog has its message updated instead of stacking a second dialog.
		if(mDialogFromBarcodeScanner != null && mDialogFromBarcodeScanner.isShowing()){
			mDialogFromBarcodeScanner.setMessage("Article "+articleNumber+" is scanned");
		} else {
			mDialogFromBarcodeScanner = new AlertDialog.Builder(getActivity()).setMessage("Article "+articleNumber+" is scanned")
					.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {

						}
					}).show();
		}
		
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {

		PopupMenu popupMenu = new PopupMenu(getActivity(), view);

		// Selection state is cleared first so stale values from a prior press never drive this
		// menu.
		currentArticle = null;
		currentArticleGroupAdapter = null;
		currentGroupPosition = 0;
		currentArticlePosition = 0;

		if (parent instanceof ExpandableListView) {
			ExpandableListView eListView = (ExpandableListView) parent;

			currentArticleGroupAdapter = (ArticleGroupAdapter) eListView.getExpandableListAdapter();

			// The flat list position is unpacked into group and child positions to tell a group
			// header from an article row.
			long elpos = eListView.getExpandableListPosition(position);
			int type = ExpandableListView.getPackedPositionType(elpos);

			if (type == ExpandableListView.PACKED_POSITION_TYPE_GROUP) {

				int groupPosition = ExpandableListView.getPackedPositionGroup(elpos);
				currentGroupPosition = groupPosition;

				ArticleDao.ArticleGroup group = currentArticleGroupAdapter.getGroup(groupPosition);

				MenuItem menuItem;
				// Example: a group with 2 of 5 done offers both "feedback all" and "reset all";
				// with 0 done only feedback appears, and with 5 of 5 only reset.
				if (group.done != group.total) {
					menuItem = popupMenu.getMenu().add(0, MENU_GROUP_FEEDBACK, 0, R.string.feedback_all_article_in_group);
					menuItem.setIcon(R.drawable.ic_feedback);
					menuItem.setOnMenuItemClickListener(this);
				}

				if (group.done > 0) {
					menuItem = popupMenu.getMenu().add(0, MENU_GROUP_RESET, 0, R.string.reset_all_article_in_group);
					menuItem.setIcon(R.drawable.ic_delete);
					menuItem.setOnMenuItemClickListener(this);
				}
			} else if (type == ExpandableListView.PACKED_POSITION_TYPE_CHILD) {

				int groupPosition = ExpandableListView.getPackedPositionGroup(elpos);
				int childPosition = ExpandableListView.getPackedPositionChild(elpos);

				// Only the article position is recorded for a child row.
				currentArticlePosition = childPosition;

				currentArticle = currentArticleGroupAdapter.getChild(groupPosition, childPosition);

			}
		} else if (parent instanceof ListView) {
			// In the search list the article is read from the cursor row at that position.
			ArticleSearchCursorAdapter sca = (ArticleSearchCursorAdapter) parent.getAdapter();
			currentArticle = sca.getItem(position);
		}

		if (currentArticle != null) {
			// Undone articles offer "feedback" and done ones "edit"; reset is offered only when
			// done is 1.
			MenuItem menuItem = popupMenu.getMenu().add(0, MENU_ARTICLE_FEEDBACK, 0, currentArticle.done == 0 ? R.string.feedback : R.string.edit);
			menuItem.setIcon(currentArticle.done == 0 ? R.drawable.ic_feedback : R.drawable.ic_edit);
			menuItem.setOnMenuItemClickListener(this);

			if (currentArticle.done == 1) {
				menuItem = popupMenu.getMenu().add(0, MENU_ARTICLE_RESET, 0, R.string.reset);
				menuItem.setIcon(R.drawable.ic_delete);
				menuItem.setOnMenuItemClickListener(this);
			}

		}

		popupMenu.show();

		return true;
	}

	@Override
	public void onClick(DialogInterface dialog, int which) {

		Serviceday serviceday = getServiceday();

		if (serviceday != null) {
			new AlAnswerPrefill(this, serviceday.getPlanDate(), articlelistId, articleDao.getArticleQuestionaireId(), answerIdPrefill, getAnswerId(), articleDao.isSameQuestionnaire(), clientTradeGroupId)
					.execute(new Long[] { 0L });
		} else {
		    Toast.makeText(McApplication.getAppContext(), McApplication.getAppContext().getString(R.string.error_reading_serviceday), Toast.LENGTH_LONG).show();
        }
	}

}
