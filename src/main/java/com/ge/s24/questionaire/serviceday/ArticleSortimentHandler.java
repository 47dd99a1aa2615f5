/*
 * Records which articles of an article list a place carries during a service day and compares them
 * with the previous visit. Each answer_article row of the answer keeps its state as a code in its
 * amount column, taken from the nested ArticleSortimentState enum. Articles arrive from the search
 * dialog or a scanned barcode and are written by onArticleSelected. The first goNext asks for
 * confirmation and then reconciles: it marks overlap with the last visit, adds red rows for
 * articles that are no longer present and white rows for matrix articles not yet seen. Later
 * goNext calls require a gone reason for each red row. The articlesReconciled flag, mirrored into
 * the adapter, decides how selecting, deleting and goNext behave, and validate stores a per-group
 * summary in the answer's char value.
 */
package com.ge.s24.questionaire.serviceday;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteCursor;
import android.graphics.Color;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.FragmentManager;

import com.ge.s24.R;
import com.ge.s24.dao.ServicedayDao;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.Serviceday;
import com.ge.s24.questionaire.AbstractQuestionaireActivity;
import com.ge.s24.questionaire.handler.AbstractQuestionHandler;
import com.ge.s24.questionaire.serviceday.article.AnswerArticleDetails;
import com.ge.s24.questionaire.serviceday.article.AnswerDetails;
import com.ge.s24.questionaire.serviceday.article.ArticleHandlerFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFacade;
import com.ge.s24.questionaire.serviceday.article.ArticleSearchFragment;
import com.ge.s24.questionaire.serviceday.article.ArticleSortimentExpandableListAdapter;
import com.ge.s24.questionaire.serviceday.article.ArticlelistOptions;
import com.ge.s24.questionaire.serviceday.article.ArticlelistType;
import com.ge.s24.questionaire.serviceday.article.SortimentGoneInputFragment;
import com.ge.s24.scanner.BluetoothScanner;
import com.ge.s24.scanner.ScannerException;
import com.ge.s24.util.Effect;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.text.SimpleDateFormat;
import java.util.List;
import java.util.Locale;

/**
 * Serves as target fragment for the search and gone-reason dialogs and as listener for buttons,
 * list child clicks and the Bluetooth scanner; scanned codes end in onArticleSelected, the same
 * method used for picked articles.
 */
public class ArticleSortimentHandler extends AbstractQuestionHandler implements View.OnClickListener,
        ArticleSearchFragment.ArticleSearchListener, ArticleHandlerFacade, BluetoothScanner.OnBarcodeListener,
        ExpandableListView.OnChildClickListener {

    /**
     * Prefix put in front of codes that come from the camera scanner; onBarcodeReceived removes it
     * before the article lookup.
     */
    public static final String BarcodeCamScannerIdentifier = "#BARCODECAM#";
    /**
     * Fragment manager tag under which the gone-reason dialog is shown.
     */
    private static final String SORTIMENT_GONE_REASON_TAG = "SORTIMENT_GONE_REASON";

    /**
     * Holds the configured gone reasons and whether barcodes may also match article numbers; read
     * in reconciliation and findArticle.
     */
    private ArticlelistOptions mArticlelistOptions;
    private ArticleSearchFacade mArticleSearchFacade;
    private Answer answer;
    private ArticleSortimentExpandableListAdapter mAnswerArticleAdapter;
    /**
     * Lazy cache for getLastAnswer; it is only filled when a previous answer was found, so a null
     * value repeats the lookup on each call.
     */
    private Answer lastAnswer;
    private View view;
    /**
     * Kept so addArticle can see whether a search dialog is already visible and not open a second
     * one.
     */
    private ArticleSortimentSearchFragment mSearchFragment;
    /**
     * True once reconciliation has run; it must be kept in step with the adapter through
     * setArticlesReconciled whenever it changes.
     */
    private boolean articlesReconciled;
    private AnswerDetails answerDetails;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setHasOptionsMenu(true);
        super.onCreate(savedInstanceState);
        // abstractAnswer comes from the base handler; this question type works with the concrete
        // Answer.
        answer = (Answer) abstractAnswer;
        mArticleSearchFacade = new ArticleSearchFacade(this.answer);
        mArticlelistOptions = mArticleSearchFacade.getArticleListOptions();
        mAnswerArticleAdapter = new ArticleSortimentExpandableListAdapter(getContext(),
                mArticleSearchFacade.getPlanDate(), this.answer, this);
        answerDetails = new AnswerDetails(this.answer.getDetails(), mArticleSearchFacade.getArticlelistType());
        // Persisted before isReconciled, which puts answer.getId() into its query text.
        Dao.save(this.answer);
        // Restores the flag from stored rows, because before reconciliation this handler only
        // writes the current-visit code; any other live code shows that reconciliation already
        // happened.
        articlesReconciled = isReconciled();
        mAnswerArticleAdapter.setArticlesReconciled(articlesReconciled);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.article_sortiment_question, container, false);
        initQuestion();
        initButtons();
        ExpandableListView listview = (ExpandableListView) view.findViewById(R.id.articleListExpandable);
        listview.setAdapter(mAnswerArticleAdapter);
        // Expands every group so all articles are visible without tapping the group headers.
        for (int i = 0; i < mAnswerArticleAdapter.getGroupCount(); i++) {
          listview.expandGroup(i);
        }
        listview.setOnChildClickListener(this);
        return view;
    }

    /**
     * Refreshes the list after another component changed an answer article row.
     */
    public void onAnswerArticleChanged() {
        mAnswerArticleAdapter.notifyDataSetChanged();
    }

    private void initButtons() {
        view.findViewById(R.id.addArticle).setOnClickListener(this);
        view.findViewById(R.id.searchArticle).setOnClickListener(this);
        view.findViewById(R.id.ibCamScan).setOnClickListener(this);
        view.findViewById(R.id.ibDeleteArticles).setOnClickListener(this);
    }

    /**
     * Counts live rows of this answer whose amount is not the current-visit code 2. For example,
     * rows with amounts 2 and 2 give 0, so the result is false; rows with 2 and -1 give 1, so the
     * result is true.
     */
    private boolean isReconciled() {
        Long usedArticle = Dao.readValueLong(
                "SELECT count(*)"
                + " FROM answer_article"
                + " WHERE answer_id = " + answer.getId()
                + "   AND deleted = 0"
                + "   AND amount != " + ArticleSortimentState.recordedInCurrentVisit.getAmountCode());
        return usedArticle > 0;
    }

    private void initQuestion() {
        TextView questionTV = (TextView) view.findViewById(R.id.questionText);
        questionTV.setText(question.getQuestion());
        questionTV.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
        questionTV.setGravity(Gravity.CENTER);
    }

    /**
     * Asks for confirmation and then changes the row according to the reconciliation state; before
     * reconciliation the row is soft-deleted through its deleted flag.
     */
    public void onDeleteArticle(long answerArticleId) {
        final AnswerArticle answerArticle = Dao.read(answerArticleId, AnswerArticle.class);
        final Article article = Dao.read(answerArticle.getArticleId(), Article.class);
        new AlertDialog.Builder(getContext())
                .setMessage(getString(R.string.msgDeleteSortimentArticle, article.getName()))
                .setTitle(R.string.delete)
                .setIcon(android.R.drawable.ic_delete)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // After reconciliation a row is not simply removed, so the comparison with
                        // the last visit and the article list stays complete.
                        if (articlesReconciled) {
                            // articles list already reconciled
                            AnswerArticleDetails details = new AnswerArticleDetails(answerArticle.getDetails(), null);
                            // Without a gone reason, an article from the stocked client matrix
                            // goes back to white (notRecorded), while an article that was only
                            // added by hand or scan is soft-deleted.
                            if (details.getSortimentGoneReason() == null) {
                                if (hasArticleRecordedFromMatrix(answerArticle.getArticleId())) {
                                    answerArticle.setAmount(ArticleSortimentState.notRecorded.getAmountCode());
                                    details.setSortimentCheckupScan(null);
                                } else {
                                    answerArticle.setDeleted(true);
                                }
                            } else {
                                // An article with a gone reason is set back to red,
                                // recordedInLastVisit, and keeps its reason.
                                answerArticle.setAmount(ArticleSortimentState.recordedInLastVisit.getAmountCode());
                                details.setSortimentCheckupScan(true);
                            }
                            answerArticle.setDetails(details.getDetails());
                        } else {
                            // articles list not yet reconciled
                            answerArticle.setDeleted(true);
                        }
                        // Saved first so the adapter shows the new state when it is refreshed.
                        Dao.save(answerArticle);
                        mAnswerArticleAdapter.notifyDataSetChanged();
                    }
                }).show();
    }

    /**
     * Only red rows react to a tap, by opening the gone-reason input; returning false for other
     * rows leaves the click to the list's default handling. rowId is the adapter's child id, used
     * here as the answer article id.
     */
    @Override
    public boolean onChildClick(ExpandableListView parent, View view, int groupPosition, int childPosition, long rowId) {
        // Compares against -1, the recordedInLastVisit code.
        if (mAnswerArticleAdapter.getChildTyped(groupPosition, childPosition).amount
                == ArticleSortimentState.recordedInLastVisit.getAmountCode()) {
            showArticleGoneReasonInput(rowId, false);
            return true;
        }
        return false;
    }

    /**
     * The target fragment lets the dialog report back to this handler; fromScan tells the dialog
     * whether it was opened by a scan or by a tap.
     */
    private void showArticleGoneReasonInput(long rowId, boolean fromScan) {
        SortimentGoneInputFragment fragment = SortimentGoneInputFragment.newInstance(rowId, fromScan);
        fragment.setTargetFragment(this, 0);
        fragment.show(getFragmentManager(), SORTIMENT_GONE_REASON_TAG);
    }

    @Override
    public void onClick(View v) {
        // Each button id matches only one of these independent checks.
        if (v.getId() == R.id.addArticle) {
            addArticle(true);
        }
        if (v.getId() == R.id.searchArticle) {
            addArticle(false);
        }
        if (v.getId() == R.id.ibCamScan) {
            ((AbstractQuestionaireActivity) getActivity()).openBarcodeScanCameraView();
        }
        if (v.getId() == R.id.ibDeleteArticles) {
            deleteArticles();
        }
    }

    /**
     * fromBarcode is true for the add button and false for the search button; it is passed on to
     * the search dialog.
     */
    private void addArticle(boolean fromBarcode) {
        // Ignores the press while the previous search dialog is still showing.
        if (mSearchFragment != null && mSearchFragment.isVisible()) {
            return;
        }
        FragmentManager fm = getFragmentManager();
        mSearchFragment = ArticleSortimentSearchFragment.newInstance(getAnswer(), fromBarcode);
        mSearchFragment.setTargetFragment(this, 0);
        // If show throws IllegalStateException, for example after the fragment state was saved,
        // the exception is swallowed and no dialog appears.
        try {
            mSearchFragment.show(fm, "ArticleSearch");
        } catch (IllegalStateException e) {
        }
    }

    /**
     * Asks before removing every listed article of this answer.
     */
    private void deleteArticles() {
        new AlertDialog.Builder(getContext())
                .setMessage(R.string.msgDeleteAllArticle)
                .setTitle(R.string.delete)
                .setIcon(android.R.drawable.ic_dialog_alert)
                .setNegativeButton(R.string.no, null)
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        deleteArticlesConfirm();
                    }
                }).show();
    }

    /**
     * Unlike the single delete, this uses Dao.delete on each answer article id that the adapter
     * lists as a child, not the soft-delete flag.
     */
    private void deleteArticlesConfirm() {
        for (int group = 0; group < mAnswerArticleAdapter.getGroupCount(); group++) {
            for (int child = 0; child < mAnswerArticleAdapter.getChildrenCount(group); child++) {
                Dao.delete(mAnswerArticleAdapter.getChildId(group, child), AnswerArticle.class);
            }
        }
        // With no rows left the list counts as not reconciled, so the next goNext runs
        // reconciliation again.
        articlesReconciled = false;
        mAnswerArticleAdapter.setArticlesReconciled(false);
        mAnswerArticleAdapter.notifyDataSetChanged();
    }

    @Override
    public void goNext() {
        // Advancing is a two-step process: the first press only confirms and reconciles without
        // moving on, and a later press checks the gone reasons and then calls super.goNext.
        if (articlesReconciled) {
            if (checkIfAllGoneReasonsAreRecorded()) {
                super.goNext();
            }
        } else {
            new AlertDialog.Builder(getContext())
                    .setMessage(R.string.msgAssortmentFinish)
                    .setIcon(android.R.drawable.ic_dialog_info)
                    .setNegativeButton(R.string.no, null)
                    .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            reconcileAnswerArticlesWithLastVisitAndArticleList();
                        }
                    }).show();
        }
    }

    /**
     * Scans all rows and stops at the first red row without a gone reason, showing one alert and
     * returning false; when every red row has a reason, or there are no red rows, it returns true.
     */
    private boolean checkIfAllGoneReasonsAreRecorded() {
        for (int group = 0; group < mAnswerArticleAdapter.getGroupCount(); group++) {
            for (int child = 0; child < mAnswerArticleAdapter.getChildrenCount(group); child++) {
                ArticleSortimentExpandableListAdapter.ArticleListData listData
                        = mAnswerArticleAdapter.getChildTyped(group, child);

                if (listData.amount == ArticleSortimentState.recordedInLastVisit.getAmountCode()) {
                    AnswerArticleDetails details = new AnswerArticleDetails(listData.details, null);
                    if (details.getSortimentGoneReason() == null) {
                        new AlertDialog.Builder(getContext())
                                .setMessage(R.string.msgAssortmentMissingGoneReason)
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(R.string.close, null).show();
                        return false;
                    }
                }
            }
        }
        return true;
    }

    /**
     * Finds the most recent real service day before the current one that has at least one live
     * answer article on an article_sortiment question. It then takes that day's latest answer to
     * this same question.
     */
    private Answer getLastAnswer() {
        if (lastAnswer != null) {
            return lastAnswer;
        }
        // The extra condition is appended to the query of ServicedayDao.getLatestReal; it keeps
        // only service days where the grouped count of live answer articles is above zero.
        Serviceday lastServiceday = ServicedayDao.getLatestReal(getServiceday()
                , " AND sd.id IN ("
                + "  SELECT sd2.id"
                + "  FROM serviceday sd2"
                + "  JOIN answer a ON sd2.id = a.serviceday_id AND a.deleted = 0"
                + "  JOIN question q ON a.question_id = q.id AND q.deleted = 0 AND q.type = 'article_sortiment'"
                + "  JOIN answer_article aa ON a.id = aa.answer_id AND aa.deleted = 0"
                + "  WHERE sd.id = sd2.id"
                + "  GROUP BY sd2.id"
                + " HAVING COUNT(aa.id) > 0"
                + " ) ");
        if (lastServiceday != null) {
            Question question = Dao.read(answer.getQuestionId(), Question.class);
            Answer lastAnswer = Answer.getLatestAnswer(lastServiceday, question);
            if (lastAnswer != null) {
                this.lastAnswer = lastAnswer;
                return lastAnswer;
            }
        }
        // Null when no earlier service day or no matching answer exists; nothing is cached in that
        // case.
        return null;
    }

    /**
     * Runs in three steps, and their order matters because the later queries skip articles that
     * already have a row. Example: the last visit had A with code 1 and B with code 2; now A and C
     * are 2; the matrix stocks B and D. Overlap turns A into 1, the last-assortment step adds B as
     * -1, and the matrix step adds only D as 0, since B already exists. The result is A green, B
     * red, C yellow and D white.
     */
    private void reconcileAnswerArticlesWithLastVisitAndArticleList() {
        // The plan date is bound as yyyy-MM-dd text for the BETWEEN comparisons with active_from
        // and active_to.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.GERMANY);

        // reconcile last assortment
        Answer lastAnswer = getLastAnswer();
        // Without a previous answer, only the article-list step runs.
        if (lastAnswer != null) {
            // Articles recorded in this visit (code 2) that were also recorded last visit (code 1
            // or 2) become code 1. The raw UPDATE sets mod_stamp and mod_user itself, and quotes
            // in the login name are doubled for the SQL literal.
            String overlapSql
                    = "UPDATE answer_article"
                    + " SET amount = " + ArticleSortimentState.recordedInCurrentAndLastVisit.getAmountCode()
                    + " ,     mod_stamp = " + McApplication.getModStamp()
                    + ",      mod_user =  '" + McApplication.getLoginUser().replace("'", "''") + "'"
                    + " WHERE answer_id  = " + answer.getId()
                    + "   AND amount = " + ArticleSortimentState.recordedInCurrentVisit.getAmountCode()
                    + "   AND deleted = 0"
                    + "   AND article_id IN ("
                    + "    SELECT aa.article_id"
                    + "    FROM answer_article aa"
                    + "    WHERE aa.answer_id = " + lastAnswer.getId()
                    + "      AND aa.amount > " + ArticleSortimentState.notRecorded.getAmountCode()
                    + "      AND aa.deleted = 0"
                    + " )";
            Database.getDatabase().execSQL(overlapSql);

            // Selects articles recorded last visit that are still active on the plan date and have
            // no live row at all in the current answer, not even a white one.
            String lastAssortmentSql
                    = "SELECT aa.article_id"
                    + " FROM answer_article aa"
                    + " JOIN article a ON aa.article_id = a.id AND a.deleted = 0"
                    + " AND ? BETWEEN a.active_from AND a.active_to"
                    + " WHERE aa.deleted = 0"
                    + "   AND aa.answer_id =  " + lastAnswer.getId()
                    + "   AND aa.amount > " + ArticleSortimentState.notRecorded.getAmountCode()
                    + "   AND aa.article_id  NOT IN ("
                    + "         SELECT article_id"
                    + "            FROM answer_article"
                    + "           WHERE answer_id =  " + answer.getId()
                    + "             AND deleted = 0"
                    + " )"
                    + "GROUP BY aa.article_id";

            String activeCondition = dateFormat.format(getServiceday().getPlanDate());
            List<AnswerArticle> lastArticles = Dao.readObjects(AnswerArticle.class, lastAssortmentSql,
                    new String[] { activeCondition });

            for (AnswerArticle lastArticle : lastArticles) {
                AnswerArticle answerArticle = new AnswerArticle();
                answerArticle.setAnswerId(answer.getId());
                answerArticle.setArticleId(lastArticle.getArticleId());
                answerArticle.setAmount(ArticleSortimentState.recordedInLastVisit.getAmountCode());
                // When no gone reasons are configured, the unknown-reason text is filled in, so
                // checkIfAllGoneReasonsAreRecorded cannot block goNext on these rows.
                if (mArticlelistOptions.getSortimentGoneReasons().isEmpty()) {
                    AnswerArticleDetails details = new AnswerArticleDetails(answerArticle.getDetails(), null);
                    details.setSortimentGoneReason(getString(R.string.unkownSortimentGoneReason));
                    answerArticle.setDetails(details.getDetails());
                }
                Dao.save(answerArticle);
            }
        }

        // reconcile article list
        String articleListSql
                = "SELECT a.id"
                + " FROM article a "
                + "JOIN place p ON p.id = " + getServiceday().getPlaceId()
                + " JOIN client_article_matrix cam"
                + "   ON a.num = cam.num "
                + " AND p.client_trade_group_id  = cam.client_trade_group_id "
                + " AND cam.deleted = 0 "
                + " AND cam.stock = 1"
                + " WHERE a.articlelist_id = " + question.getReferenceId()
                + "   AND a.deleted = 0 "
                + "  AND ? BETWEEN a.active_from AND a.active_to  "
                + " AND a.id NOT IN ("
                + "      SELECT article_id"
                + "        FROM answer_article aa"
                + "       WHERE aa.answer_id =  " + answer.getId()
                + "         AND aa.deleted = 0"
                + ") "
                + "GROUP BY a.id";
        String activeCondition = dateFormat.format(getServiceday().getPlanDate());
        List<Article> articles = Dao.readObjects(Article.class, articleListSql, new String[] { activeCondition });

        for (Article article : articles) {
            AnswerArticle answerArticle = new AnswerArticle();
            answerArticle.setAnswerId(answer.getId());
            answerArticle.setArticleId(article.getId());
            // These rows start white; an article from the matrix that is not scanned stays at code
            // 0.
            answerArticle.setAmount(ArticleSortimentState.notRecorded.getAmountCode());
            Dao.save(answerArticle);
        }

        // Set only after all rows are saved, so the flag never claims a reconciliation that did
        // not finish writing.
        articlesReconciled = true;
        mAnswerArticleAdapter.setArticlesReconciled(true);
    }

    /**
     * Synchronized because it is also reached from onBarcodeReceived. Selection reuses the live
     * row of the article if there is one, otherwise it builds a new row.
     */
    @Override
    public synchronized void onArticleSelected(Article article, boolean fromBarcode) {
        AnswerArticle answerArticle = getArticleAnswerByArticle(article.getId());
        if (answerArticle == null) {
            answerArticle = new AnswerArticle();
            answerArticle.setArticleId(article.getId());
            answerArticle.setAnswerId(answer.getId());
        }
        AnswerArticleDetails details = new AnswerArticleDetails(answerArticle.getDetails(), ArticlelistType.sortiment);
        // A red row without a reason is not changed by a scan; the gone-reason dialog opens
        // instead and nothing is saved here.
        if (articlesReconciled
                && answerArticle.getAmount() != null
                && answerArticle.getAmount() == ArticleSortimentState.recordedInLastVisit.getAmountCode()
                && details.getSortimentGoneReason() == null) {
            // articles list already reconciled
            showArticleGoneReasonInput(answerArticle.getId(), true);
            return;
        } else if (answerArticle.getAmount() == null
                || answerArticle.getAmount() <= ArticleSortimentState.notRecorded.getAmountCode()) {
            if (articlesReconciled) {
                // articles list already reconciled
                details.setSortimentCheckupScan(false);
                if (hasArticleExistedInLastAnswer(article.getId())) {
                    answerArticle.setAmount(ArticleSortimentState.recordedInCurrentAndLastVisit.getAmountCode());
                } else {
                    answerArticle.setAmount(ArticleSortimentState.recordedInCurrentVisit.getAmountCode());
                }
            } else {
                // articles list not yet reconciled
                answerArticle.setAmount(ArticleSortimentState.recordedInCurrentVisit.getAmountCode());
                // Before reconciliation every selection is yellow (code 2), which is what
                // isReconciled relies on.
                details.setSortimentCheckupScan(true);
            }
            answerArticle.setDetails(details.getDetails());
        }
        Dao.save(answerArticle);
        mAnswerArticleAdapter.notifyDataSetChanged();
        // Barcode selections give audible feedback in onBarcodeReceived instead of this toast.
        if (!fromBarcode) {
            Toast.makeText(getContext(),
                    getString(R.string.article_x_recorded, article.getName()), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * True only when the previous answer has a live row for the article with a code above 0,
     * meaning it was recorded in that visit.
     */
    private boolean hasArticleExistedInLastAnswer(long articleId) {
        boolean result = false;
        Answer lastAnswer = getLastAnswer();
        if (lastAnswer != null) {
            Long count = Dao.readValueLong(
                    "SELECT count(*)"
                    + " FROM answer_article"
                    + " WHERE answer_id = " + lastAnswer.getId()
                    + "   AND deleted = 0"
                    + "   AND article_id = " + articleId
                    + "   AND amount > "
                    + ArticleSortimentState.notRecorded.getAmountCode());
            if (count != null && count > 0) {
                result = true;
            }
        }
        return result;
    }

    /**
     * True when the article is stocked in the client matrix for the place's trade group. Because
     * of the GROUP BY, the query yields no row when nothing matches, and the null check covers
     * that empty result.
     */
    private boolean hasArticleRecordedFromMatrix(long articleId) {
        String sql
                = "SELECT count(*)"
                + " FROM article a "
                + "JOIN place p ON p.id = " + getServiceday().getPlaceId()
                + " JOIN client_article_matrix cam"
                + "   ON a.num = cam.num "
                + " AND p.client_trade_group_id  = cam.client_trade_group_id "
                + " AND cam.deleted = 0 "
                + " AND cam.stock = 1"
                + " WHERE a.id = " + articleId
                + " GROUP BY a.id ";
        Long count = Dao.readValueLong(sql);
        return count != null && count > 0;
    }

    /**
     * Looks up the live row of this answer for the article with bound parameters; callers treat
     * null as no row.
     */
    private AnswerArticle getArticleAnswerByArticle(long articleId) {
        return Dao.readObject(
        AnswerArticle.class,
        "SELECT aa.* FROM answer_article aa "
        + "WHERE aa.deleted = 0"
        + "   AND aa.answer_id = ?"
        + " AND aa.article_id = ?",
        new String[] { "" + answer.getId(), "" + articleId });
    }

    @Override
    public synchronized void onBarcodeReceived(String code) {
        if (code == null) {
            return;
        }
        // replace removes every occurrence of the prefix, not only the leading one.
        if (code.startsWith(BarcodeCamScannerIdentifier)) {
            code = code.replace(BarcodeCamScannerIdentifier, "");
        }
        // Tries the code as scanned first, then without leading zeros, so "004012345" is also
        // searched as "4012345".
        Article article = findArticle(code);
        if (article == null) {
            article = findArticle(code.replaceAll("^0+", ""));
        }
        if (article == null) {
            Toast.makeText(getActivity(), R.string.ean_not_found, Toast.LENGTH_SHORT).show();
            // beep2 marks a failed lookup and beep1 a recorded article.
            Effect.beep2();
        } else {
            onArticleSelected(article, true);
            Effect.beep1();
        }
    }

    @Override
    public void onScannerStatusUpdate(BluetoothScanner.ScannerStatus status, String message) {
        Toast.makeText(getContext(), message, Toast.LENGTH_LONG).show();
    }

    @Override
    public void onScannerException(ScannerException exception) {
        Toast.makeText(getContext(), exception.getMessage(), Toast.LENGTH_LONG).show();
    }

    /**
     * Matches by EAN, or by EAN and article number when the options allow scanning article
     * numbers.
     */
    private Article findArticle(String number) {
        if (mArticlelistOptions.getScanArticleNumber()) {
            return mArticleSearchFacade.searchArticleByEanAndArticleNumber(number);
        } else {
            return mArticleSearchFacade.searchArticleByEan(number);
        }
    }

    /**
     * Builds a text summary per article grouping and stores it as the answer's char value. It
     * returns null in every case.
     */
    @Override
    protected String validate() {
        Answer lastAnswer = getLastAnswer();
        // The localized label is used for articles without a grouping; its quotes are doubled
        // because it is placed inside an SQL literal.
        String noGroup = getContext().getString(R.string.no_article_group).replace("'", "''");
        // Falls back to 0, so the SQL stays well formed when there was no earlier answer.
        String lastAnswerId = "0";
        if (lastAnswer != null) {
            lastAnswerId = "" + lastAnswer.getId();
        }
        // The first half counts the current rows and the second half counts the previous answer's
        // rows, each with zeros in the other half's columns, so MAX per grouping merges them.
        // Example: last visit 5 recorded; now 3 green, 1 yellow and 2 red give cnt_prev 5, lost 2,
        // added 1, cnt 4 and cnt_diff -1.
        String sql
                = "SELECT grouping, MAX(cnt_prev) AS cnt_prev, MAX(lost) AS lost, MAX(added) AS added, MAX(cnt) AS cnt,"
                + " MAX(cnt) - MAX(cnt_prev) AS cnt_diff"
                + " FROM ("
                + " SELECT COALESCE(a.grouping,'" + noGroup + "') grouping,"
                + " 0 cnt_prev, SUM( CASE WHEN aa.amount > " + ArticleSortimentState.notRecorded.getAmountCode()
                + " THEN 1 ELSE 0 END) cnt,"
                + " SUM( CASE WHEN aa.amount = " + ArticleSortimentState.recordedInCurrentVisit.getAmountCode()
                + " THEN 1 ELSE 0 END) added,"
                + " SUM( CASE WHEN aa.amount = " + ArticleSortimentState.recordedInLastVisit.getAmountCode()
                + " THEN 1 ELSE 0 END) lost"
                + " FROM answer_article aa"
                + " JOIN article a ON aa.article_id = a.id"
                + " WHERE aa.answer_id = " + answer.getId()
                + "   AND aa.deleted = 0"
                + " GROUP BY a.grouping"
                + " UNION"
                + " SELECT COALESCE(a.grouping,'" + noGroup + "') grouping,"
                + "SUM( CASE WHEN amount > " + ArticleSortimentState.notRecorded.getAmountCode()
                + " THEN 1 ELSE 0 END) cnt_prev,"
                + " 0 cnt, 0 added, 0 lost"
                + " FROM answer_article aa"
                + " JOIN article a ON aa.article_id = a.id"
                + " WHERE aa.answer_id = " + lastAnswerId
                + "   AND aa.deleted = 0"
                + " GROUP BY a.grouping"
                + ") GROUP BY grouping";
        SQLiteCursor stats = Database.rawQuery(sql);
        StringBuilder sb = new StringBuilder();
        int i = 0;
        while (stats.moveToNext()) {
            if (i > 0) {
                sb.append("\n\n");
            }
            // Cursor columns 0 to 5 are grouping, cnt_prev, lost, added, cnt and cnt_diff, in the
            // SELECT order.
            sb.append(getString(R.string.article_sortiment_summary_group, stats.getString(0))).append("\n");
            sb.append(getString(R.string.article_sortiment_summary_previous, stats.getString(1))).append("\n");
            sb.append(getString(R.string.article_sortiment_summary_lost, stats.getString(2))).append("\n");
            sb.append(getString(R.string.article_sortiment_summary_added, stats.getString(3))).append("\n");
            sb.append(getString(R.string.article_sortiment_summary_current, stats.getString(4))).append("\n\n");
            sb.append(getString(R.string.article_sortiment_summary_diff, stats.getString(5))).append("\n");
            i++;
        }
        String value = sb.toString();
        // Text longer than 600 characters is cut to its first 599.
        if (value.length() > 600) {
            value = value.substring(0, 599);
        }
        answer.setCharValue(value);
        Dao.save(answer);
        return null;
    }

    @Override
    protected void addInputView(LayoutInflater inflater, LinearLayout view, Bundle savedInstanceState) {
        // not needed
    }

    /**
     * Returns the same Answer instance that this handler edits and saves.
     */
    @Override
    public Answer getAnswer() {
        return answer;
    }

    @Override
    public AnswerDetails getAnswerDetails() {
        return answerDetails;
    }

    /**
     * The amount codes stored in answer_article.amount, together with the row colors the list
     * uses. Queries depend on their order: a code above 0 means recorded in that visit, and 0 or
     * below means not recorded in it.
     */
    public enum ArticleSortimentState {
        recordedInLastVisit(-1, Color.parseColor("#FA5454")),  // red
        notRecorded(0, Color.parseColor("#FFFFFF")),           // white
        recordedInCurrentAndLastVisit(1, Color.parseColor("#6CBA70")), // green
        recordedInCurrentVisit(2, Color.parseColor("#F6F69D"));// yellow

        private final int amountCode;
        private final int color;

        ArticleSortimentState(int amountCode, int color) {
            this.amountCode = amountCode;
            this.color = color;
        }

        /**
         * Maps a stored amount back to its state; it must list the same codes as the constants
         * above and throws for any other value.
         */
        public static ArticleSortimentState getByAmount(int amount) {
            switch (amount) {
                case -1:
                    return recordedInLastVisit;
                case 0:
                    return notRecorded;
                case 1:
                    return recordedInCurrentAndLastVisit;
                case 2:
                    return recordedInCurrentVisit;
                default:
                    throw new IllegalArgumentException("Illegal ArticleSortimentState.amountCode: " + amount);
            }
        }

        public int getAmountCode() {
            return amountCode;
        }

        public int getColor() {
            return color;
        }
    }

}
