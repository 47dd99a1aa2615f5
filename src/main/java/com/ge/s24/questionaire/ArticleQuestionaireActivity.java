/*
 * Runs the questions about one article that belongs to a parent answer of a service day, storing
 * one al_answer row per question and sort order. onCreate loads the article, its article list, the
 * parent answer, its service day and place, and an optional mission id, all from the two intent
 * ids. It then finds the questionnaire through the parent answer's question reference.
 * findStartFragment opens the first question, or a pre-summary once the article already counts as
 * answered. getAnswer and onAnswerTreeHasChanged read and soft-delete al_answer rows keyed by
 * parent answer, article, question and sort order.
 */
package com.ge.s24.questionaire;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;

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
import com.ge.s24.questionaire.article.PreSummaryHandler;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.handler.QuestionaireStep;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

public class ArticleQuestionaireActivity extends com.ge.s24.questionaire.AbstractQuestionaireActivity {
	private Place place;
	private Article article;
	private Articlelist articlelist;
	private Answer answer;
	private Long missionId;
	private ArticleDao articleDao;
    public boolean isFromBarcodeScanner;
    private AlertDialog mDialogFromBarcodeScanner;

    /**
     * Packs only the parent answer id and the article id; onCreate reads them back with -1 as the
     * default.
     */
    public static Intent createIntent(final Answer answer, final long articleId) {
        final Intent intent = new Intent(Application.getAppContext(), ArticleQuestionaireActivity.class);

        intent.putExtra("answer_id", answer.getId());
        intent.putExtra("article_id", articleId);
        
        return intent;
	}

    /**
     * Same as the two-argument form, but also sets the scanner flag; the other form leaves it
     * absent, so onCreate reads false.
     */
    public static Intent createIntent(final Answer answer, final long articleId,boolean scannerScan) {
        final Intent intent = new Intent(Application.getAppContext(), ArticleQuestionaireActivity.class);

        intent.putExtra("answer_id", answer.getId());
        intent.putExtra("article_id", articleId);
        intent.putExtra("from_barcode_scanner", scannerScan);

        return intent;
    }
    @Override
	protected void onCreate(final Bundle savedInstanceState)
	{
		// The reads form a chain: each row's id comes from the row read just before it, so this
		// order cannot change.
		article = Dao.read(getIntent().getLongExtra("article_id", -1), Article.class);
		articlelist = Dao.read(article.getArticlelistId(), Articlelist.class);
		answer = Dao.read(getIntent().getLongExtra("answer_id", -1), Answer.class);
		serviceday = Dao.read(answer.getServicedayId(), Serviceday.class);
		place = Dao.read(serviceday.getPlaceId(), Place.class);
        // A mission id is looked up only when the service day has a mission assignment; otherwise
        // null goes into ArticleDao and the article SQL.
        missionId = serviceday.getMissionAssignmentId()!=null?MissionDao.getMissionIdByMissionAssignment(serviceday.getMissionAssignmentId()):null;
        isFromBarcodeScanner = getIntent().getBooleanExtra("from_barcode_scanner", false);
        articleDao = new ArticleDao(answer.getId(), articlelist.getId(), serviceday.getPlanDate(), place.getClientTradeGroupId(), missionId);
		
		// Holds the parent answer's id, not an article list id; the join goes answer, then its
		// question, then the questionnaire that question references.
		final long articlelistId = answer.getId();
		
		questionaire = Dao.readObject(Questionaire.class, "SELECT q.* " 
				+ "	FROM answer a "
				+ " JOIN question qq "
				+ "   ON a.question_id = qq.id "
				+ " JOIN questionaire q "
				+ "   ON qq.reference_id = q.id"
				+ " WHERE a.id = " + articlelistId);
        // initActivityView and super.onCreate run last, after every field above has been loaded.
        initActivityView();
		super.onCreate(savedInstanceState);
		
	}

	@Override
	public String getQuestionaireTitle() {
		return article.getName();
	}
	@Override
	protected void addMenueDrawerEntries() {
		
	}
	
	/**
	 * Counts distinct article ids in ArticleDao's article-list query, restricted to this article.
	 * The result is true only for exactly 1, meaning this article matches that query for the
	 * answer, trade group, mission and plan date. A count of 0 or a null count gives false.
	 */
	protected boolean isQuestinaireComplete()
    {
        final Long articleOfArticlelist = Dao.readValueLong("SELECT COUNT(DISTINCT aa.article_id) " + ArticleDao.getSqlArticleBody(answer.getId(), place.getClientTradeGroupId(), missionId, articlelist, serviceday.getPlanDate()) + " AND a.id = " + article.getId() + " ");
    
        return articleOfArticlelist != null && articleOfArticlelist == 1;
    }
	
	@Override
	public AbstractAnswer getAnswer(final com.ge.s24.domain.Question question,final int sortOrder)
	{
		// The ifnull makes a row with a NULL sort_order match any requested order; with sortOrder
		// 2, rows stored as 2 or NULL both match.
		final String q = "SELECT * "
				+ "FROM al_answer "
				+ "WHERE answer_id = ? "
				+ "  AND article_id = ? "
				+ "  AND question_id = ? "
				+ "  AND ifnull(sort_order," + sortOrder + ") = " + sortOrder;
		final String[] a = new String[3];
		a[0] = "" + answer.getId();
		a[1] = "" + article.getId();
		a[2] = "" + question.getId();
		
		AlAnswer alAnswer = Dao.readObject(AlAnswer.class, q, a);
		
		// When no row is stored, a new AlAnswer with a fresh unique id and all four keys is built;
		// it is not written here.
		if (alAnswer == null)
		{
			alAnswer = new AlAnswer();
			alAnswer.setId(Dao.getUniqueId());
			alAnswer.setQuestionId(question.getId());
			alAnswer.setSortOrder(sortOrder);
			alAnswer.setAnswerId(answer.getId());
			alAnswer.setArticleId(article.getId());
		}
		
		// Cleared on found and new rows alike, so a row soft-deleted by onAnswerTreeHasChanged
		// comes back when asked for again.
		alAnswer.setDeleted(false);
		return alAnswer;
	}

    @Override
    public com.ge.s24.questionaire.handler.QuestionaireStep getPostQuestionaireStep() {
        return null;
    }
	@Override
	protected Fragment findStartFragment() {
        Fragment startFragment = null;
		
		final String[] q = new String[1];
		q[0] = "" + questionaire.getId();
		
		final Question question = Dao.readObject(Question.class, "SELECT * FROM question WHERE questionaire_id = ? AND deleted = 0 ORDER BY sort_order ASC LIMIT 1", q);
		QuestionaireStep handler;
        // The scanner variant of the handler is used only for stock, facing and existence
        // questions reached from a scan.
        if ((question.getType().equals(QuestionType.stock.name()) || question.getType().equals(QuestionType.facing.name()) || question.getType().equals(QuestionType.existence.name())) && isFromBarcodeScanner) {
           handler = QuestionType.getHandler(question, true);
        } else {
            handler = QuestionType.getHandler(question);
        }

        // The handler is built even when it is not used; the pre-summary receives the parent
        // answer, article and first question ids.
        if (isQuestinaireComplete())
        {
            startFragment = PreSummaryHandler.newInstance(answer.getId(), article.getId(), question.getId());
        } else {
            startFragment = handler;
        }

		
		return startFragment;
	}
	@Override
	public void finishQuestionaire(final boolean triggeredBySyncHandler) {
		finishQuestionaire();
	}
	
	@Override
	public void finishQuestionaire(final String infoImage) {
        if(!isFromBarcodeScanner && infoImage.isEmpty()) {
            finishQuestionaire();
        } else {
            finishQuestionaire();
        }
	}
	@Override
	public void finishQuestionaire() {
		finish();
	}
	
	@Override
	protected boolean handleBackHomeButton() {
		// The result is set to cancelled before finishing; returning true marks the back or home
		// press as handled.
		setResult(RESULT_CANCELED);
        finishQuestionaire();
        return true;
	}
    private void showBarcodeScannedArticle(String scannedArticle) {
        if(mDialogFromBarcodeScanner==null || !mDialogFromBarcodeScanner.isShowing()) {
            mDialogFromBarcodeScanner = new AlertDialog.Builder(this)
                    .setMessage("Article " + scannedArticle + " is scanned")
                    .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                        }
                    })
                    .show();
        }
        else {
            mDialogFromBarcodeScanner.setMessage("Article " + scannedArticle + " is scanned");
        }
    }
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode,resultCode,data);
    }
    @Override
    protected void stopScanner() {

    }
    @Override
    public synchronized void onBarcodeReceived(final String barcodeValue)
    {
        super.onBarcodeReceived(barcodeValue);

    }

    /**
     * Soft-deletes every al_answer row for the same parent answer and article whose sort_order is
     * above the root's. For a root with sort_order 1, rows 2, 3 and so on get deleted = 1 plus the
     * current mod stamp and user. Single quotes in the login name are doubled to keep the SQL
     * literal intact.
     */
    @Override
    public void onAnswerTreeHasChanged(AbstractAnswer root) {
        final AlAnswer answer = (AlAnswer)root;

        final String sql = "UPDATE al_answer "
                + "SET deleted = 1, "
                + "	   mod_stamp = " + Application.getModStamp() + ", "
                + "	   mod_user = '" + Application.getLoginUser().replace("'", "''") + "' "
                + "WHERE answer_id =  " + answer.getAnswerId() + " "
                + " AND article_id =  " + answer.getArticleId() + " "
                + " AND sort_order > " + root.getSortOrder();

        Database.getDatabase().execSQL(sql);

    }
}
