/*
 * Background task that copies article-list answers from an earlier answer to a new one while a
 * non-cancelable progress dialog is shown. doInBackground runs the copy query from ArticleDao and
 * falls back to the plain answer query for the old answer when that returns no rows. Each row
 * becomes a new AlAnswer with copied options, renumbered per article. When the questionnaires
 * differ, a blank answer is also added for each article and top-level question. onPostExecute
 * closes the dialog, reloads the handler's article lists and opens the article table.
 */
package com.ge.s24.questionaire.article;

import android.app.ProgressDialog;
import android.database.Cursor;
import android.os.AsyncTask;

import com.ge.s24.dao.ArticleDao;
import com.ge.s24.domain.AbstractAnswerOption;
import com.ge.s24.domain.AlAnswer;
import com.ge.s24.domain.AlAnswerOption;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Articlelist;
import com.ge.s24.domain.Question;
import com.mc.framework.db.Dao;
import com.mc.framework.db.Database;

import java.util.Date;

public class AlAnswerPrefill extends AsyncTask<Long, Integer, Object>{

	ProgressDialog dialog;
	/**
	 * Row count of whichever cursor is in use. onProgressUpdate uses it as the dialog maximum.
	 */
	private int max;
	private Long answerIdFrom;
	private Long answerIdTo;
	private boolean sameQuestionnaire;
	private ArticleQuestionaireHandler handler;
	private Long articlelistId;
	private Date planDate;
	private Long articleQuestionaireId;
	private Long clientTradeGroupId;

	public AlAnswerPrefill(ArticleQuestionaireHandler handler, Date planDate, Long articlelistId, Long articleQuestionaireId, Long answerIdFrom,
			Long answerIdTo, boolean sameQuestionnaire, Long clientTradeGroupId) {
		super();
		this.handler = handler;
		this.planDate = planDate;
		this.articlelistId = articlelistId;
		this.articleQuestionaireId = articleQuestionaireId;
		this.answerIdFrom = answerIdFrom;
		this.answerIdTo = answerIdTo;
		this.sameQuestionnaire = sameQuestionnaire;
		// Built in the constructor so onPreExecute only has to configure and show it.
		this.dialog = new ProgressDialog(handler.getContext());
		this.clientTradeGroupId = clientTradeGroupId;
	}

	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
		dialog.setTitle("Kopiere Daten von altem Besuch");
		dialog.setIndeterminate(true);
		// Not cancelable, so the dialog stays up until onPostExecute dismisses it.
		dialog.setCancelable(false);
		dialog.show();	
		
	}

	@Override
	protected Object doInBackground(Long... arg0) {
		Articlelist articlelist = Dao.read(articlelistId, Articlelist.class);
		String sql = ArticleDao.getSqlForCopyOldAlAnswersToNewFeedbackArticleQuestion(articlelist, answerIdFrom, articlelistId, clientTradeGroupId);

		String alAnswerAsoSql = ArticleDao.getArticleQuestionaireAnswersSelect(sameQuestionnaire) + " " +
				ArticleDao.getArticleQuestionnaireAnwersBody(articlelistId, articleQuestionaireId, planDate, sameQuestionnaire) +

		"  WHERE aa.answer_id =  " + answerIdFrom + " " 
	
		+ "    AND aa.deleted = 0 "
		+ " ORDER BY ala.id, aa.sort_order ";
		
		// fall back to the plain answer query if the copy query yields nothing
		Cursor c = Database.rawQuery(sql);
		max = c.getCount();
		// An empty copy query means the rows are taken from the fallback answer query, and max is
		// recounted for it.
		if(max == 0) {
			c = Database.rawQuery(alAnswerAsoSql);		
			max = c.getCount();
		}
		
		// The first update switches the dialog from indeterminate to a 0-of-max bar.
		publishProgress(0);
		long lastArticleId = 0l;
		int sortOrder = 0;
		int count = 0;
		while(c.moveToNext()) {
			AlAnswer oldAlAnswer = Dao.readObject(AlAnswer.class, c, null);
			
			Question q = Dao.read(oldAlAnswer.getQuestionId(), Question.class);


			// Sort order counts consecutive rows of the same article. For example, article ids 5,
			// 5, 7 get orders 0, 1, 0. An article that reappears after a different one starts at 0
			// again.
			if(lastArticleId != oldAlAnswer.getArticleId()) {
			      lastArticleId = oldAlAnswer.getArticleId();
			      sortOrder = 0;
			} else
				sortOrder++;
			
			
			
			AlAnswer newAlAnswer = new AlAnswer();
			// After the copy, the answer id, sort order and article id are set explicitly so the
			// new row belongs to the target answer.
			oldAlAnswer.copyTo(newAlAnswer);		
			newAlAnswer.setAnswerId(answerIdTo);
			newAlAnswer.setSortOrder(sortOrder);
			newAlAnswer.setArticleId(oldAlAnswer.getArticleId());

			// For picture, article, article_sortiment and signature questions, all values are
			// cleared. The row and its options are still copied.
			if ("picture".equals(q.getType()) || "article".equals(q.getType()) || "article_sortiment".equals(q.getType()) || "signature".equals(q.getType())){
				newAlAnswer.setCharValue(null);
				newAlAnswer.setDetails(null);
				newAlAnswer.setTimestampValue(null);
				newAlAnswer.setNumValue(null);
			}
			
			Dao.save(newAlAnswer);
			// Each copied option points at the new answer's id.
			for(AbstractAnswerOption option : oldAlAnswer.getOptions(false)) {
				AlAnswerOption newOption = new AlAnswerOption();
				newOption.setQuestionOptionId(option.getQuestionOptionId());
				newOption.setAlAnswerId(newAlAnswer.getId());
				Dao.save(newOption);
			}
			count++;
			publishProgress(count);
		}
		
		
		// With a different questionnaire, every article of the new answer gets a blank answer for
		// each top-level question, using the question's own sort order.
		if(!sameQuestionnaire) {
			for(Article a : ArticleDao.getAlArticles(answerIdTo)) {
				for(Question q : ArticleDao.getAlQuestionsWithoutParentId(articleQuestionaireId)) {
					AlAnswer al = new AlAnswer();
					al.setArticleId(a.getId());
					al.setQuestionId(q.getId());
					al.setAnswerId(answerIdTo);
					al.setSortOrder(q.getSortOrder());

					Dao.save(al);
				}
			}
			
		}
		
		return null;
	}
	
	
	@Override
	protected void onProgressUpdate(Integer... values) {
		dialog.setIndeterminate(false);
		dialog.setMax(max);
		// Sets the maximum again on every update, so it follows max after the fallback recount.
		dialog.setProgress(values[0]);
		super.onProgressUpdate(values);
	}
	
	@Override
	protected void onPostExecute(Object result) {
		dialog.dismiss();
		// The lists are reloaded before the article table opens, so the table can show the copied
		// answers.
		handler.reloadArticleLists();
		handler.openArticleTableActivity();
		super.onPostExecute(result);
	}
	
	
	

}
