/*
 * Checks the amount entered for an article against the rules of the article and of its article
 * list, showing a Toast for the first broken rule. Each check reads the Article and its
 * Articlelist through Dao, and turns the list's type string into ArticlelistType with valueOf,
 * which throws IllegalArgumentException for a string that names no constant. needVPEConfirmation
 * and needAmountConfirmation report amounts that may pass but should be confirmed by the caller.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.widget.Toast;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.domain.Article;
import com.ge.s24.domain.Articlelist;
import com.mc.framework.McApplication;
import com.mc.framework.db.Dao;

public class ArticleFacade {

    public ArticleFacade() {
    }

    /**
     * Packing units are enforced only for dispo lists whose article has a VPE.
     */
    public boolean useVpe(Article article) {
        return ArticlelistType.valueOf(getArticlelist(article).getType()) == ArticlelistType.dispo && article.getVpe() != null;
    }

    /**
     * maxAmount is a limit that only triggers a confirmation, unlike maxValue, which
     * validateAnswerArticle rejects outright.
     */
    private boolean useMaxAmount(Article article) {
        ArticlelistType type = ArticlelistType.valueOf(getArticlelist(article).getType());
        return (type == ArticlelistType.dispo || type == ArticlelistType.retoure) && article.getMaxAmount() != null;
    }

    /**
     * Only bestand lists accept an amount of 0.
     */
    public boolean zeroAmountAllowed(Article article) {
        return ArticlelistType.valueOf(getArticlelist(article).getType()) == ArticlelistType.bestand;
    }

    private Articlelist getArticlelist(Article article) {
        return Dao.read(article.getArticlelistId(), Articlelist.class);
    }

    public boolean validateAnswerArticle(AnswerArticle answerArticle) {

        // Checks run in a fixed order (packing unit, minimum, maximum, positive amount, retoure
        // reason, tracking number), and the first failure returns false.
        Article article = Dao.read(answerArticle.getArticleId(), Article.class);
        ArticlelistOptions articlelistOptions = getArticlelistOptions(article);

        // With VPE 6, an amount of 10 leaves 10 % 6 = 4 and is rejected, unless the list allows
        // deviating packing units; in that case needVPEConfirmation reports it instead.
        if (useVpe(article) && (answerArticle.getAmount() % article.getVpe()) != 0 && (articlelistOptions.getDeviatingVPE() == null || !articlelistOptions.getDeviatingVPE())) {
            Toast.makeText(Application.getAppContext(), McApplication.getAppContext().getString(R.string.count_has_to_be_a_multiple_of_x, article.getVpe()), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (article.getMinValue() != null && answerArticle.getAmount() < article.getMinValue()) {
            Toast.makeText(Application.getAppContext(), McApplication.getAppContext().getString(R.string.count_min_value_message, article.getMinValue()), Toast.LENGTH_SHORT).show();
            return false;
        }

        if (article.getMaxValue() != null && answerArticle.getAmount() > article.getMaxValue()) {
            Toast.makeText(Application.getAppContext(), McApplication.getAppContext().getString(R.string.count_max_value_message, article.getMaxValue()), Toast.LENGTH_SHORT).show();
            return false;
        }

        // For any list but bestand, 0 and negative amounts are refused even when no minimum is
        // set.
        if (!zeroAmountAllowed(article) && answerArticle.getAmount() <= 0) {
            Toast.makeText(Application.getAppContext(), McApplication.getAppContext().getString(R.string.count_has_to_be_bigger_than_0), Toast.LENGTH_SHORT).show();
            return false;
        }

        // A reason is required only when the options ask for one per item and the list is a
        // retoure list.
        if (articlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
            ArticlelistType type = ArticlelistType.valueOf(getArticlelist(article).getType());
            AnswerArticleDetails details = new AnswerArticleDetails(answerArticle.getDetails(), type);
            if (type == ArticlelistType.retoure) {
                if (details.getRetoureReason() == null || details.getRetoureReason().isEmpty()) {
                    Toast.makeText(Application.getAppContext(), McApplication.getAppContext().getString(R.string.choose_retoure_reason), Toast.LENGTH_SHORT).show();
                    return false;
                } else if (articlelistOptions.getTrackingNumberMandatory()
                        && new AnswerDetails(answerArticle.getDetails(), ArticlelistType.retoure).getTrackingNumbers().length == 0) {
                    // Reached only when a reason is set and tracking numbers are mandatory; the
                    // same details JSON is parsed again with AnswerDetails because
                    // AnswerArticleDetails does not read tracking numbers.
                    Toast.makeText(Application.getAppContext(), "Bitte geben Sie eine Trackingnummer ein!", Toast.LENGTH_LONG).show();
                    return false;
                }
            }
        }
        return true;
    }

    public ArticlelistOptions getArticlelistOptions(Article article) {
        Articlelist articlelist = getArticlelist(article);
        ArticlelistType type = ArticlelistType.valueOf(articlelist.getType());
        ArticlelistOptions articlelistOptions = new ArticlelistOptions(articlelist.getOptions(), type);
        return articlelistOptions;
    }

    public boolean needVPEConfirmation(AnswerArticle answerArticle) {
        Article article = Dao.read(answerArticle.getArticleId(), Article.class);
        ArticlelistOptions articlelistOptions = getArticlelistOptions(article);
        // True when deviating packing units are allowed and the amount is not a multiple, for
        // example VPE 6 and amount 10.
        return articlelistOptions.getDeviatingVPE() != null && articlelistOptions.getDeviatingVPE() && useVpe(article) && article.getVpe() != null && (answerArticle.getAmount() % article.getVpe()) != 0;
    }

    public boolean needAmountConfirmation(AnswerArticle answerArticle) {
        Article article = Dao.read(answerArticle.getArticleId(), Article.class);
        // With maxAmount 20, an amount of 25 in a dispo or retoure list needs confirmation; an
        // amount of 20 does not.
        return useMaxAmount(article) && answerArticle.getAmount() > article.getMaxAmount();
    }

}
