/*
 * Fragment that answers one questionnaire question with a list of articles, each stored as an
 * answer_article row tied to the current answer. Articles arrive from the list and search
 * fragments, from the article input fragment, or as barcodes from a Bluetooth or camera scanner. A
 * barcode is matched to an article, its amount is raised by the article's single amount, a dialog
 * may ask for confirmation, and then the row is saved and the input fragment is opened. After each
 * change, reloadSummary recomputes quantity and revenue through a fresh ArticleSearchFacade, and
 * validate checks mandatory articles, dispo and retoure options and writes the answer's summary
 * text. Scans go through the mBarcodeReady gate, and work that arrives between onSaveInstanceState
 * and the next onResume is stored instead of run.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.feedback.AnswerArticleListActivity;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.FeedbackQuestionaireActivity;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.serviceday.article.AnswerArticleAdapter;
import com.ge.s24.questionaire.serviceday.article.AnswerDetails;
import com.ge.s24.questionaire.serviceday.article.ArticleFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleHandlerFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleInputFragment;
import com.ge.s24.questionaire.serviceday.article.ArticleListFragment;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFragment;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.questionaire.serviceday.article.ArticlelistType;
import com.ge.s24.questionaire.serviceday.article.EdiOption;
import com.ge.s24.questionaire.serviceday.article.dispo.DispoNoReason;
import com.ge.s24.questionaire.serviceday.article.dispo.DispoOptionInputFragment;
import com.ge.s24.questionaire.serviceday.article.retoure.RetoureOptionInputFragment;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.Effect;
import com.ge.s24.util.MenuView;
import com.mc.framework.db.Dao;

import java.io.Serializable;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements the list, search, input, facade and scanner callback interfaces, so the fragments and
 * the scanner all report to this one handler; onResume and showArticleInput register it as their
 * listener or target.
 */
public class ArticleHandler extends AbstractQuestionHandler implements View.OnClickListener, ArticleListFragment.ArticleListListner, ArticleSearchFragment.ArticleSearchListener, ArticleInputFragment.ArticleInputListener, ArticleHandlerFacade,
		BluetoothScanner.OnBarcodeListener {

	/**
	 * Prefix that marks a camera scan: onBarcodeReceived strips it and lets such scans through
	 * even while mBarcodeReady is false.
	 */
	public static final String BarcodeCamScannerIdentifier = "#BARCODECAM#";
	/**
	 * Tag under which showArticleInput adds the ArticleInputFragment, so an earlier instance can
	 * be found and removed before a new one is shown.
	 */
	private static final String FRAGMENT_COVERAGE = "FRAGMENT_COVERAGE";
	/**
	 * Tag used in onResume to find a list fragment that already exists, so it is reattached
	 * instead of added twice.
	 */
	private static final String FRAGMENT_ARTICLE_LIST = "FRAGMENT_ARTICLE_LIST";
	/**
	 * The two option dialog tags are also probed by dispatchBarcodeToOpenDialogFragment, so a scan
	 * made while one of these dialogs is open goes to that dialog.
	 */
	public static final String DISPO_OPTION_TAG = "dispoOptions";
	public static final String RETOURE_OPTION_TAG = "retoureOptions";

	private ArticlelistType mArticlelistType;
	private ArticlelistOptions mArticlelistOptions;
	private AnswerArticleAdapter mAnswerArticleAdapter;
	private AnswerDetails answerDetails;
	private ArticleSearchFacade mArticleSearchFacade;

	/**
	 * Two decimals and a euro suffix, with no forced leading zero: 12.5 becomes "12.50 €" and 0.5
	 * becomes ".50 €".
	 */
	private DecimalFormat currencyFormat = new DecimalFormat("#.00 €");
	private View view;
	private TextView mRevenueTextView;
	private TextView mQuantityTextView;

	private Answer answer;
	private MenuView.MenuEntry entry;
	/**
	 * Pending scan state, set by onBarcodeArticle and used by the confirmation dialog's yes button
	 * and doBarcodeArticleSave; it is written to the saved state so it survives recreation.
	 */
	private AnswerArticle mBarcodeSaved;
	private Article article;
	private String mBarcodeToast;
	/**
	 * String resource of the pending confirmation dialog; it is non-null only while that dialog
	 * waits for an answer, which is how onCreateView knows to reopen it.
	 */
	private Integer messageCode;
	private AlertDialog alertDialog;

	private ArticleListFragment mArticleListFragment;
	private ArticleInputFragment mArticleInputFragment;

	private Serviceday serviceday;

	/**
	 * Copied from the last save call; while false, neither options dialog opens and the dispo
	 * minimum revenue check is skipped.
	 */
	private boolean showOptions = true;
	/**
	 * Gate for Bluetooth scans: onResume opens it, each accepted scan closes it, and only the
	 * branches noted in onBarcodeReceived reopen it.
	 */
	public boolean mBarcodeReady;

	private Toast notificationToast;

	private boolean isFromBarcodeCameraScanner = false;
	/**
	 * A scan that arrived after onSaveInstanceState; onResume replays it, and only the last such
	 * scan is kept.
	 */
	private String barcodeReceived = null;
	private boolean showArticleInputFragment = false;
	/**
	 * True from onSaveInstanceState until the next onResume; during that time scans and barcode
	 * saves are deferred instead of committing fragment or database changes.
	 */
	private boolean savedInstanceStateCalled = false;
	/**
	 * Set by the "no" button of the minimum revenue dialog, so the next validate run no longer
	 * blocks on the dispo minimum revenue.
	 */
	private boolean isDispoMinRevenueConfirmed = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setHasOptionsMenu(true);
		super.onCreate(savedInstanceState);
		// The base class's answer is cast here; every lookup below, including the facade, the
		// adapter and the answer_article queries, is keyed on this object's id.
		answer = (Answer) abstractAnswer;
		mArticleSearchFacade = new ArticleSearchFacade(answer);
		mArticlelistType = mArticleSearchFacade.getArticlelistType();
		mArticlelistOptions = mArticleSearchFacade.getArticleListOptions();
		mAnswerArticleAdapter = new AnswerArticleAdapter(getActivity(), answer, mArticlelistType, mArticlelistOptions, true);
		// Parsed copy of the answer's details; resetDispoNoReason and the dispo branch of validate
		// write it back through answer.setDetails.
		answerDetails = new AnswerDetails(answer.getDetails(), mArticlelistType);
		// The answer is persisted at creation, before any answer article is attached to it.
		Dao.save(answer);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.article_question, container, false);
		// initSummary must run before reloadSummary, because it looks up the text views.
		// initFeedbackActivity must also run first, because it sets serviceday, and without
		// serviceday reloadSummary returns before updating the answer text.
		initQuestion();
		initOptions();
		initSummary();
		initFeedbackActivity();
		reloadSummary();

		// Cleared on every view creation and set again only from saved state.
		showArticleInputFragment = false;

		if (savedInstanceState != null) {
			mBarcodeToast = savedInstanceState.getString("mBarcodeToast", null);
			article = (Article) savedInstanceState.getSerializable("article");
			mBarcodeSaved = (AnswerArticle) savedInstanceState.getSerializable("mBarcodeSaved");

			isFromBarcodeCameraScanner = savedInstanceState.getBoolean("isFromBarcodeCameraScanner", false);
			showArticleInputFragment = savedInstanceState.getBoolean("showArticleInputFragment", false);

			// A missing key reads as -1, which means no confirmation dialog was pending. Otherwise
			// the dialog is reopened with the stored message and the messageCode field is set
			// again.
			int messageCode = savedInstanceState.getInt("messageCode", -1);
			if (messageCode != -1) {
				showDialog(this.messageCode = savedInstanceState.getInt("messageCode"));
			}
		}
		return view;
	}

	@Override
	public void onResume() {
		// Cleared first, so that scans from here on, including the replay below, are handled at
		// once instead of being stored.
		savedInstanceStateCalled = false;
		super.onResume();

		final FragmentManager fm = getActivity().getSupportFragmentManager();

		mArticleListFragment = (ArticleListFragment) fm.findFragmentByTag(FRAGMENT_ARTICLE_LIST);

		final FragmentTransaction transaction = fm.beginTransaction();

		// A list fragment left over from an earlier resume is reattached, because onPause detached
		// it, and its "answer" argument is refreshed. Otherwise a new one is added to the
		// articleList container.
		if (mArticleListFragment == null) {
			mArticleListFragment = ArticleListFragment.newInstance(answer);
			transaction.add(R.id.articleList, mArticleListFragment, FRAGMENT_ARTICLE_LIST);
		} else {
			transaction.attach(mArticleListFragment);
			mArticleListFragment.getArguments().putSerializable("answer", answer);
		}

		// Adapter and listeners are set on every resume, because the fragment may be the reused
		// instance from an earlier pass.
		mArticleListFragment.setListAdapter(mAnswerArticleAdapter);
		mArticleListFragment.setArticleSearchListener(this);
		mArticleListFragment.setOnDataChangeListener(this);

		transaction.commit();

		mBarcodeReady = true;

		// Replays a scan stored while state was saved; savedInstanceStateCalled is false now, so
		// it is processed rather than stored again.
		if (barcodeReceived != null) {
			onBarcodeReceived(barcodeReceived);
		}
	}

	@Override
	public void onPause() {
		final FragmentManager fm = getActivity().getSupportFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Detaching here pairs with the attach in onResume, so the list fragment is reused across
		// pause and resume.
		ft.detach(mArticleListFragment);
		ft.commit();
		super.onPause();
	}

	@Override
	public void onStop() {
		// Dismiss does not run the button listeners, so messageCode stays set and the saved state
		// can reopen the dialog after recreation.
		if (alertDialog != null) {
			alertDialog.dismiss();
		}

		super.onStop();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		savedInstanceStateCalled = true;

		outState.putString("barcodeReceived", barcodeReceived);
		outState.putBoolean("showArticleInputFragment", showArticleInputFragment);

		outState.putBoolean("isFromBarcodeCameraScanner", isFromBarcodeCameraScanner);
		outState.putString("mBarcodeToast", mBarcodeToast);
		outState.putSerializable("article", article);
		outState.putSerializable("mBarcodeSaved", mBarcodeSaved);

		// Only written while a confirmation dialog is pending; when the key is absent,
		// onCreateView reads the -1 default.
		if (messageCode != null) {
			outState.putInt("messageCode", messageCode);
		}

		super.onSaveInstanceState(outState);
	}

	@Override
	public void onDestroy() {
		// The adapter's cursor is closed when the fragment is destroyed; the adapter must not be
		// requeried after this.
		Cursor answerCursor = mAnswerArticleAdapter.getCursor();
		answerCursor.close();

		super.onDestroy();
	}

	/**
	 * Adds a menu entry showing the last article feedback when running in feedback mode
	 */
	private void initFeedbackActivity() {
		// Only in the feedback activity: it looks up the latest real serviceday and this
		// question's answer there, and if one exists it adds a menu entry that opens that answer's
		// article list. save removes the entry again once saving succeeds.
		if (getActivity() instanceof FeedbackQuestionaireActivity) {
			final AbstractQuestionaireActivity activity = ((AbstractQuestionaireActivity) getActivity());
			final MenuView menuView = activity.menuView;
			serviceday = activity.getServiceday();

			Serviceday latest = ServicedayDao.getLatestReal(serviceday);

			final Answer answer = Answer.getLatestAnswer(latest, question);
			if (answer != null) {
				entry = menuView.add(R.drawable.ic_visit, getString(R.string.show_last_article_feedback), new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(getActivity(), AnswerArticleListActivity.class);
						intent.putExtra("answer", answer);
						startActivity(intent);

						((AbstractQuestionaireActivity) getActivity()).drawerLayout.closeDrawers();
					}
				});
			}
		}
	}

	/**
	 * The options button is shown only for dispo and retoure lists, with a label to match; clicks
	 * are handled in onClick.
	 */
	private void initOptions() {
		Button buttonOptions = (Button) view.findViewById(R.id.articleOptions);
		buttonOptions.setOnClickListener(this);

		int visibility = View.GONE;
		if (mArticlelistType == ArticlelistType.dispo) {
			buttonOptions.setText(R.string.dispo_information);
			visibility = View.VISIBLE;
		}
		if (mArticlelistType == ArticlelistType.retoure) {
			buttonOptions.setText(R.string.retoure_information);
			visibility = View.VISIBLE;
		}
		buttonOptions.setVisibility(visibility);
	}

	private void initSummary() {
		mRevenueTextView = (TextView) view.findViewById(R.id.revenue);
		mQuantityTextView = (TextView) view.findViewById(R.id.quantity);
		// The whole quantity and revenue block is hidden unless the list options ask for revenue.
		boolean showRevenue = mArticlelistOptions.showRevenue();
		setSummaryVisible(showRevenue);

		if (showRevenue && mArticlelistType == ArticlelistType.retoure) {
			// Umwandeln von (Umsatz) in (Summe)
			((TextView) view.findViewById(R.id.revenueLabel)).setText(R.string.summe_);
		}
	}

	private void initQuestion() {
		final TextView textViewQuestion = (TextView) view.findViewById(R.id.questionText);
		// Mandatory questions get a trailing asterisk.
		textViewQuestion.setText(question.getQuestion() + (mandatory ? "*" : ""));
		textViewQuestion.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
		textViewQuestion.setGravity(Gravity.CENTER);
	}

	/**
	 * Quantity and revenue come from a new facade on each call, so they reflect the rows saved so
	 * far; a value of 0 is shown as "-".
	 */
	private void reloadSummary() {
		if (mQuantityTextView != null) {
			int amount = new ArticleSearchFacade(answer).getQuantity();
			if (amount == 0) {
				mQuantityTextView.setText("-");
			} else {
				mQuantityTextView.setText("" + amount);
			}
		}

		if (mRevenueTextView == null) {
			return;
		}
		double revenue = new ArticleSearchFacade(answer).getRevenue();
		// Exact comparison with zero; the color is set only for a non-zero revenue.
		if (revenue == 0) {
			mRevenueTextView.setText("-");
		} else {
			String format = currencyFormat.format(revenue);
			mRevenueTextView.setText(format);
			mRevenueTextView.setTextColor(getRevenueColor(revenue));
		}

		// Only runs when serviceday was set, which happens only in the feedback activity, and when
		// it has a real date. With 3 articles the answer text becomes the "3 article feedbacks"
		// string; with none, the answer's values are cleared. Both results are saved.
		if (serviceday == null || serviceday.getRealDate() == null) {
			return;
		}
		int count = getAnswerCount();
		if (count > 0) {
			answer.setCharValue(getActivity().getString(R.string.x_article_feedbacks, "" + count));
			Dao.save(answer);
		} else {
			resetAnswer();
			Dao.save(answer);
		}
	}

	private void setSummaryVisible(boolean isVisible) {
		view.findViewById(R.id.summaryLayout).setVisibility(isVisible ? View.VISIBLE : View.GONE);
	}

	@Override
	public boolean save(boolean showOptions) {
		this.showOptions = showOptions;
		boolean saving = super.save(showOptions);

		// After a successful save in the feedback activity, the menu entry added by
		// initFeedbackActivity is removed.
		if (saving && getActivity() instanceof FeedbackQuestionaireActivity) {
			((AbstractQuestionaireActivity) getActivity()).menuView.remove(entry);
		}

		return saving;
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.articleOptions) {
			if (mArticlelistType == ArticlelistType.dispo) {
				showDispoOptions();
			}
			if (mArticlelistType == ArticlelistType.retoure) {
				showRetoureOptions();
			}
		}

		// Any click clears the camera flag, so the next input fragment is not marked as coming
		// from the camera scanner.
		isFromBarcodeCameraScanner = false;
	}

	private void showDispoOptions() {
		// The dialog reports to this handler as its target. An IllegalStateException thrown by
		// show, for example once state has been saved, is swallowed, so the dialog simply does not
		// appear.
		if (showOptions) {
			try {
				DispoOptionInputFragment fragment = DispoOptionInputFragment.newInstance();
				fragment.setTargetFragment(this, 0);
				fragment.show(getFragmentManager(), DISPO_OPTION_TAG);
			} catch (IllegalStateException e) {
				// ignored
			}
		}
	}

	private void showRetoureOptions() {
		// Same pattern as showDispoOptions, for the retoure options dialog.
		if (showOptions) {
			try {
				RetoureOptionInputFragment fragment = RetoureOptionInputFragment.newInstance();
				fragment.setTargetFragment(this, 0);
				fragment.show(getFragmentManager(), RETOURE_OPTION_TAG);
			} catch (IllegalStateException e) {
				// ignored
			}
		}
	}

	/**
	 * Shows the article input fragment, replacing any one already shown
	 *
	 * @param valVar argument key of the passed value
	 * @param value article or answer article to edit
	 * @param isBarcodeScan whether the input was triggered by a barcode scan
	 */
	private synchronized void showArticleInput(String valVar, Serializable value, boolean isBarcodeScan) {
		final Bundle arguments = new Bundle();
		// valVar is either "Article", for a new entry, or "AnswerArticle", for editing an existing
		// row; the input fragment tells them apart by this key.
		arguments.putSerializable(valVar, value);
		arguments.putSerializable("mArticlelistType", mArticlelistType);
		arguments.putSerializable("mArticlelistOptions", mArticlelistOptions);
		arguments.putBoolean("isBarcodeScan", isBarcodeScan);
		arguments.putBoolean("isFromBarcodeCameraScanner", isFromBarcodeCameraScanner);

		// Any input fragment already under the tag is dismissed and removed first, so at most one
		// is shown at a time.
		mArticleInputFragment = (ArticleInputFragment) getFragmentManager().findFragmentByTag(FRAGMENT_COVERAGE);
		if (mArticleInputFragment != null) {
			mArticleInputFragment.dismiss();
			getFragmentManager().beginTransaction().remove(mArticleInputFragment).commit();
		}

		mArticleInputFragment = new ArticleInputFragment();
		mArticleInputFragment.setArguments(arguments);
		mArticleInputFragment.setTargetFragment(this, 0);
		final FragmentManager fm = getFragmentManager();
		FragmentTransaction ft = fm.beginTransaction();
		// Added without a container and with this handler as target, so the input fragment calls
		// back into onAddAnswerArticle and onDeleteAnswerArticle.
		ft.add(mArticleInputFragment, FRAGMENT_COVERAGE).show(mArticleInputFragment);
		ft.commit();

	}

	/**
	 * Saves the entered answer article, updating an existing one if present
	 *
	 * @param answerArticle the entered answer article
	 */
	@Override
	public void onAddAnswerArticle(AnswerArticle answerArticle) {
		// In retoure lists with a reason per item, each scan creates its own row, so one article
		// can have several rows; matching must then use the row id, while other lists match on the
		// article id.
		boolean isRetoureReasonPerItem = mArticlelistType == ArticlelistType.retoure && mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM;

		AnswerArticle aa;
		if (isRetoureReasonPerItem) {
			aa = getArticleAnswerById(answerArticle.getId());
		} else {
			aa = getArticleAnswerByArticle(answerArticle.getArticleId());
		}

		// A new row is linked to the answer and saved. An existing row takes only the new amount
		// and details from the input, keeping its id and links.
		if (aa == null) {
			answerArticle.setAnswerId(answer.getId());
			Dao.save(answerArticle);
			mAnswerArticleAdapter.requery();

		} else {
			aa.setAmount(answerArticle.getAmount());
			aa.setDetails(answerArticle.getDetails());
			Dao.save(aa);
			mAnswerArticleAdapter.requery();
		}
		// Recomputes quantity, revenue and, in feedback mode, the answer text after every save.
		reloadSummary();
	}

	@Override
	public void onDeleteAnswerArticle(AnswerArticle aa) {
		// Only rows that have an id, meaning they were saved, are deleted and the summary
		// refreshed; the adapter is requeried either way.
		if (aa.getId() > 0) {
			aa.setAmount(0);
			Dao.delete(aa);
			reloadSummary();
		}
		mAnswerArticleAdapter.requery();
	}

	/**
	 * Called when a user selects an already answered article
	 *
	 * @param answerArticle the selected answer article
	 */
	@Override
	public void onAnswerArticleSelected(AnswerArticle answerArticle) {
		isFromBarcodeCameraScanner = false;
		showArticleInput("AnswerArticle", answerArticle, false);
	}

	@Override
	public synchronized void onArticleSelected(Article a, boolean isBarcodeScan) {
		// An article without a row opens a new entry, and so does a per-item retoure, so that
		// another row with its own reason can be added. Otherwise the existing row is opened for
		// editing.
		AnswerArticle aa = getArticleAnswerByArticle(a.getId());
		if (aa == null) {
			showArticleInput("Article", a, isBarcodeScan);
		} else if (mArticlelistType == ArticlelistType.retoure && mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
			showArticleInput("Article", a, isBarcodeScan);
		} else {
			showArticleInput("AnswerArticle", aa, isBarcodeScan);
		}
	}

	private AnswerArticle getArticleAnswerByArticle(long l) {

		// Both ids are passed as strings. The query returns the single non-deleted row for this
		// answer and article, and callers treat null as "no row yet".
		final String[] arguments = {"" + answer.getId(), "" + l};
		AnswerArticle result = Dao.readObject(AnswerArticle.class, "SELECT aa.* FROM answer_article aa " +
				"WHERE aa.deleted = 0 " +
				"  AND aa.answer_id = ? " +
				" AND aa.article_id = ?", arguments);
		return result;
	}

	private AnswerArticle getArticleAnswerById(long l) {
		// Reads by primary key, used only in per-item retoure mode.
		AnswerArticle result = Dao.read(l, AnswerArticle.class);
		return result;
	}

	private int getRevenueColor(double revenue) {
		// With a minimum of 100: a revenue of 85 is below 90 (90 %) and is red; 95 gets the
		// 0xFFFFA500 color; 100 or more is green. Without a minimum, the text is black.
		if (mArticlelistOptions.getMinRevenue() == null) {
			return Color.BLACK; //Min Revenue could be null
		}
		if (revenue < mArticlelistOptions.getMinRevenue() * 0.9) {
			return Color.RED;
		} else if (revenue < mArticlelistOptions.getMinRevenue()) {
			return 0xFFFFA500;
		}
		return Color.GREEN;
	}

	@Override
	public synchronized void onBarcodeReceived(String barcode) {
		// After onSaveInstanceState the scan is only stored for onResume to replay; otherwise any
		// stored scan is cleared because this one is handled now.
		if (savedInstanceStateCalled) {
			barcodeReceived = barcode;
			return;
		} else {
			barcodeReceived = null;
		}

		// A null barcode counts as a Bluetooth scan; a camera scan is recognized by its prefix.
		isFromBarcodeCameraScanner = barcode != null && barcode.startsWith(BarcodeCamScannerIdentifier);

		// Bluetooth scans are dropped while the gate is closed; camera scans pass regardless of
		// the gate.
		if (!mBarcodeReady && !isFromBarcodeCameraScanner) {
			return;
		}
		// Each accepted scan closes the gate until a branch below reopens it: an open dialog
		// fragment, an unknown code, the confirmation dialog buttons, an invalid answer article
		// or an in-place quantity update.
		mBarcodeReady = false;

		if (isFromBarcodeCameraScanner) {
			// Removes every occurrence of the marker, not just the leading one.
			barcode = barcode.replace(BarcodeCamScannerIdentifier, "");
		}

		// If an options or tracking dialog is open and listens for barcodes, it takes the scan, no
		// article lookup happens, and the gate reopens.
		boolean shouldReturn = dispatchBarcodeToOpenDialogFragment(barcode);
		if (shouldReturn){
			mBarcodeReady = true;
			return;
		}

		if (mArticleSearchFacade == null) {
			mArticleSearchFacade = new ArticleSearchFacade(answer);
		}

		Article article_ = findArticle(barcode);

		//fallback - no article found for code -> check if code starts with 0 and try again without leading 0s
		if (article_ == null) {
			String replaceAll = barcode;
			// For example, "00012345" is searched again as "12345".
			replaceAll = replaceAll.replaceAll("^0+", "");
			article_ = findArticle(replaceAll);
		}

		// An unknown code gives a toast, the beep2 sound and an open gate.
		if (article_ == null) {
			Toast.makeText(getActivity(), R.string.ean_not_found, Toast.LENGTH_SHORT).show();
			Effect.beep2();
			mBarcodeReady = true;
			return;
		}
		// The beep1 sound plays after onBarcodeArticle has already saved the row or opened a
		// dialog.
		onBarcodeArticle(article_);
		Effect.beep1();
	}

	@Override
	public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String message) {
		Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
	}

	private Article findArticle(String barcode) {
		// With the scan-article-number option, the code is matched against the article number as
		// well as the EAN; otherwise only the EAN is searched.
		return mArticlelistOptions.getScanArticleNumber() ? mArticleSearchFacade.searchArticleByEanAndArticleNumber(barcode) : mArticleSearchFacade.searchArticleByEan(barcode);
	}

	/**
	 * Probes the dispo, tracking number and retoure tags in turn. The first fragment found that
	 * implements the barcode listener receives the code, and true tells the caller to stop.
	 */
	private boolean dispatchBarcodeToOpenDialogFragment(String barcode) {
		Fragment fragment = getFragmentManager().findFragmentByTag(DISPO_OPTION_TAG);

		if (fragment == null || !(fragment instanceof BluetoothScanner.OnBarcodeListener)) {
			fragment = getFragmentManager().findFragmentByTag("trackingNumber");
		}

		if (fragment == null || !(fragment instanceof BluetoothScanner.OnBarcodeListener)) {
			fragment = getFragmentManager().findFragmentByTag(RETOURE_OPTION_TAG);
		}

		if (fragment == null || !(fragment instanceof BluetoothScanner.OnBarcodeListener)) {
			fragment = getFragmentManager().findFragmentByTag("trackingNumber");
		}

		if (fragment != null && fragment instanceof BluetoothScanner.OnBarcodeListener) {
			BluetoothScanner.OnBarcodeListener onBarcodeListener = (BluetoothScanner.OnBarcodeListener) fragment;
			onBarcodeListener.onBarcodeReceived(barcode);

			return true;
		}
		return false;
	}

	private synchronized void onBarcodeArticle(Article a) {
		AnswerArticle aa;
		// Per-item retoure always starts a new row; other lists raise the existing row. With a
		// single amount of 6 and an existing amount of 12, the amount becomes 18 and the "raised
		// to" toast text is used.
		if (mArticlelistType == ArticlelistType.retoure && mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
			aa = null;
		} else {
			aa = getArticleAnswerByArticle(a.getId());
		}
		String barcodeToast;
		if (aa == null) {
			aa = new AnswerArticle();
			aa.setAmount(getSingleAmount(a));
			aa.setAnswerId(answer.getId());
			aa.setArticleId(a.getId());
			barcodeToast = getActivity().getString(R.string.x_x_saved, a, "" + aa.getAmount());
		} else {
			aa.setAmount(aa.getAmount() + getSingleAmount(a));
			barcodeToast = getActivity().getString(R.string.x_rised_to_x, a, "" + aa.getAmount());
		}

		// The row is not saved yet; it is kept as pending so the confirmation dialog or
		// doBarcodeArticleSave can finish it.
		mBarcodeSaved = aa;
		mBarcodeToast = barcodeToast;
		article = a;

		ArticleFacade articleFacade = new ArticleFacade();
		boolean needAmountConfirmation = articleFacade.needAmountConfirmation(mBarcodeSaved);
		boolean needVPEConfirmation = articleFacade.needVPEConfirmation(mBarcodeSaved);

		// Either check picks one of three messages and holds the save until the user answers the
		// dialog.
		if (needAmountConfirmation || needVPEConfirmation) {
			if (needAmountConfirmation && needVPEConfirmation) {
				messageCode = R.string.count_exceeds_x_and_VPE_message;
			} else if (needAmountConfirmation) {
				messageCode = R.string.count_exceeds_x_message;
			} else {
				messageCode = R.string.count_VPE_message;
			}
			showDialog(messageCode);
		} else {
			// Per-item retoure opens the input fragment for a new row instead of saving; this path
			// does not reopen the gate. Otherwise the row is saved only if it validates, and an
			// invalid row just reopens the gate.
			if (mArticlelistType == ArticlelistType.retoure && mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
				onArticleSelected(a, true);
			} else {
				if (articleFacade.validateAnswerArticle(mBarcodeSaved)) {
					doBarcodeArticleSave(mBarcodeSaved, article, mBarcodeToast);
				} else {
					mBarcodeReady = true;
				}
			}
		}
	}

	private void showDialog(int message) {
		// The gate stays closed while the dialog is up. Both buttons clear messageCode and reopen
		// the gate; only "yes" validates and saves the pending row, so "no" drops the scan. The
		// dialog cannot be cancelled otherwise, and it is kept for onStop.
		mBarcodeReady = false;
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(message);
		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				messageCode = null;
				mBarcodeReady = true;
				dialogInterface.dismiss();

				ArticleFacade articleFacade = new ArticleFacade();
				if (articleFacade.validateAnswerArticle(mBarcodeSaved)) {
					doBarcodeArticleSave(mBarcodeSaved, article, mBarcodeToast);
				}
			}
		});
		builder.setCancelable(false);
		builder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				messageCode = null;
				mBarcodeReady = true;
				dialogInterface.cancel();
			}
		});
		alertDialog = builder.show();
	}

	private void doBarcodeArticleSave(AnswerArticle aa, Article a, String barcodeToast) {
		// After state was saved, nothing is written and only the flag is set; the row stays
		// pending in mBarcodeSaved.
		if (savedInstanceStateCalled) {
			showArticleInputFragment = true;
			return;
		}

		Dao.save(aa);

		if (notificationToast != null) {
			notificationToast.cancel();
		}
		mAnswerArticleAdapter.requery();
		reloadSummary();

		// If the input fragment already shows this article, only its quantity is updated in place
		// and the gate reopens. Otherwise onArticleSelected opens the input; it now finds the
		// saved row by article id, except in per-item retoure.
		if (mArticleInputFragment != null && mArticleInputFragment.isVisible() && mArticleInputFragment.getArticle().getId() == a.getId()) {
			mArticleInputFragment.updateArticleQuantity(aa.getAmount());
			mBarcodeReady = true;
		} else {
			onArticleSelected(a, true);
		}
	}

	private Integer getSingleAmount(Article article) {
		return article.getSingleAmount();
	}

	private String validateNumber() {
		// When a number is required but missing, the matching options dialog opens and an error
		// message is returned; null means the check passed.
		if (mArticlelistOptions.getNumberMandatory() && answer.getNumValue() == null) {
			if (mArticlelistType == ArticlelistType.dispo) {
				showDispoOptions();
			} else if (mArticlelistType == ArticlelistType.retoure) {
				showRetoureOptions();
			}
			return getActivity().getString(R.string.enter_feedbacknumber);
		}
		return null;
	}

	private String validateDeliveryDate() {
		// Opens the dispo options whatever the list type, because the delivery date is entered
		// there.
		if (mArticlelistOptions.requestDate() && answer.getTimestampValue() == null) {
			showDispoOptions();
			return getActivity().getString(R.string.enter_delivery_date);
		}
		return null;
	}

	@Override
	protected String validate() {
		// Mandatory articles are checked first. The other checks run only when at least one
		// article was entered, and the first failing check returns its message. null means valid,
		// after the answer has been saved.
		int answerCount = getAnswerCount();
		String articleMandatoryError = validateMandatoryArticle(answerCount);
		if (articleMandatoryError != null) {
			return articleMandatoryError;
		}

		if (answerCount > 0) {

			// Blocks while one of the minimum revenue dialogs is shown; its "no" button sets the
			// confirmation flag and calls goNext, so the next run passes this check.
			if (!validateIsDispoMinRevenueReached()) {
				return "";
			}
			String dateError = validateNumber();
			if (dateError != null) {
				return dateError;
			}
			String deliveryError = validateDeliveryDate();
			if (deliveryError != null) {
				return deliveryError;
			}

			//Retoure validation
			if (mArticlelistType == ArticlelistType.retoure) {
				//Validate single Retoure-Reason
				if (mArticlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_RETOURE && answerDetails.getRetoureReasonObj().equals(EdiOption.empty)) {
					showRetoureOptions();
					return getActivity().getString(R.string.choose_retoure_reason);
				}
				//Validate Retoure-Kinds
				if (mArticlelistOptions.hasRetoureKinds() && answerDetails.getRetoureKindObj().equals(EdiOption.empty)) {
					showRetoureOptions();
					return getActivity().getString(R.string.choose_retoure_kind);
				}
				//Validate tracking number
				if (mArticlelistOptions.getTrackingNumberMandatory() && new AnswerDetails(answer.getDetails(), ArticlelistType.retoure).getTrackingNumbers().length == 0) {
					showRetoureOptions();
					return "Bitte geben Sie eine Trackingnummer ein!";
				}
			}

			// Once articles exist, any dispo "no reason" stored earlier is cleared, because the
			// two are mutually exclusive here.
			if (mArticlelistType == ArticlelistType.dispo && mArticlelistOptions.hasDispoNoReasons() && answerDetails.getDispoNoReasonObj() != DispoNoReason.empty){
				resetDispoNoReason();
			}

			answer.setCharValue(getActivity().getString(R.string.x_article_feedbacks, "" + answerCount));
		} else {
			if (mArticlelistType == ArticlelistType.dispo && mArticlelistOptions.hasDispoNoReasons()) {
				// With no articles, a dispo "no reason" can stand in for them. It is required when
				// the question is mandatory or the options demand it; otherwise the answer is
				// reset, and the reason is either cleared or used as the answer text.
				if ((mandatory || mArticlelistOptions.isDispoNoReason()) && dispoNoReasonIsInvalid()) {
					showDispoOptions();
					return getActivity().getString(R.string.please_atleast_one_article_or_dispo_no_reason);
				} else {
					resetAnswer();

					if (dispoNoReasonIsInvalid()){
						resetDispoNoReason();
					} else {
						answer.setCharValue(answerDetails.getDispoNoReason());
					}

					// resetAnswer nulled the details, so they are written back from answerDetails
					// to keep the dispo options.
					answer.setDetails(answerDetails.getDetails());
				}
			} else {
				// Lists without "no reason" options only require an article when the question is
				// mandatory.
				if (mandatory) {
					return getActivity().getString(R.string.please_atleast_one_article);
				}
				resetAnswer();
			}
		}
		Dao.save(answer);
		return null;
	}

	private boolean validateIsDispoMinRevenueReached() {
		// The check applies only to dispo lists with a minimum, while options may be shown and
		// before the user confirmed. With a minimum of 50 and a revenue of 40, a dialog opens and
		// false is returned.
		if (showOptions) {
			Integer minRevenue = mArticlelistOptions.getMinRevenue();
			boolean minRevenueMandatory = mArticlelistOptions.getMinRevenueMandatory();
			if (!isDispoMinRevenueConfirmed && minRevenue != null && mArticlelistType == ArticlelistType.dispo)
				if (new ArticleSearchFacade(answer).getRevenue() < minRevenue) {

					if (minRevenueMandatory) {
						// The mandatory variant offers only OK, so the question stays invalid
						// until revenue reaches the minimum.
						showDispoMinRevenueMandatoryDialog(minRevenue);
					} else {
						showDispoMinRevenueNotReachedDialog(minRevenue);
					}

					return false;
				}
		}

		return true;
	}

	private void showDispoMinRevenueMandatoryDialog(int minRevenue) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(android.R.string.dialog_alert_title);
		dialog.setMessage(getActivity().getString(R.string.msg_min_revenue_mandatory, "" + minRevenue));
		dialog.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.show();
	}

	private void showDispoMinRevenueNotReachedDialog(int minRevenue) {
		AlertDialog.Builder dialog = new AlertDialog.Builder(getActivity());
		dialog.setIcon(android.R.drawable.ic_dialog_alert);
		dialog.setTitle(android.R.string.dialog_alert_title);
		dialog.setMessage(getActivity().getString(R.string.msg_min_revenue_not_reached, "" + minRevenue));
		dialog.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.setCancelable(false);
		dialog.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				isDispoMinRevenueConfirmed = true;

				goNext();
			}
		});
		dialog.show();
	}

	private boolean dispoNoReasonIsInvalid() {
		// Both a null reason and an empty reason count as missing.
		return answerDetails.getDispoNoReason() == null || answerDetails.getDispoNoReason().isEmpty();
	}

	private void resetAnswer() {
		answer.setNumValue(null);
		answer.setCharValue(null);
		answer.setTimestampValue(null);
		answer.setDetails(null);
	}

	private void resetDispoNoReason(){
		// Clears the reason and its two assignment fields, then writes the serialized details back
		// onto the answer.
		answerDetails.setDispoNoReason(null);
		answerDetails.setAssignDispo(null);
		answerDetails.setAssignDispoQuote(null);
		answer.setDetails(answerDetails.getDetails());
	}

	private int getAnswerCount() {
		// Uses a fresh facade, so the count includes rows saved after onCreate.
		return new ArticleSearchFacade(answer).getArticleCount();
	}

	/**
	 * Mandatory articles are matched to entered articles by getNum equality. With no entered
	 * articles, every mandatory article is listed as missing; otherwise only the unmatched ones
	 * are.
	 */
	private String validateMandatoryArticle(int answerCount) {
		List<Article> mandatoryArticles = mArticleSearchFacade.getMandatoryArticles();
		if (mandatoryArticles.size() == 0) {
			return null;
		}
		if (answerCount == 0) {
			return getActivity().getString(R.string.please_all_mandatory_article) + getMissingMandatoryArticles(mandatoryArticles);
		}
		List<Article> articles = mArticleSearchFacade.getArticles();
		List<Article> missingMandatoryArticles = new ArrayList<>();
		for (Article m : mandatoryArticles) {
			boolean mandantoryArticleFound = false;
			for (Article a : articles) {
				if (m.getNum().equals(a.getNum())) {
					mandantoryArticleFound = true;
					break;
				}
			}
			if (!mandantoryArticleFound) {
				missingMandatoryArticles.add(m);
			}
		}
		if (missingMandatoryArticles.size() != 0) {
			return getActivity().getString(R.string.please_all_mandatory_article) + getMissingMandatoryArticles(missingMandatoryArticles);
		}
		return null;
	}

	/**
	 * Lists at most 10 articles, one " - name(num)" line each; with 12 missing, the last 2 are
	 * left out.
	 */
	private String getMissingMandatoryArticles(List<Article> mandatoryArticles) {
		StringBuilder b = new StringBuilder();
		b.append("\n");
		int i = 0;
		for (Article a : mandatoryArticles) {
			if (i > 9) {
				break;
			}
			b.append(" - ");
			b.append(a.getName() + "(" + a.getNum() + ") \n ");
			i++;
		}
		return b.toString();
	}

	@Override
	public void onDataChanged() {
		reloadSummary();
	}

	@Override
	protected void addInputView(LayoutInflater inflater, LinearLayout inputContainer, Bundle savedInstanceState) {
	}

	@Override
	public Answer getAnswer() {
		return answer;
	}

	@Override
	public AnswerDetails getAnswerDetails() {
		return answerDetails;
	}

	@Override
	public void onScannerException(ScannerException e) {

	}
}
