/*
 * A single-choice dialog for picking why an article left the assortment. onCreate loads the
 * AnswerArticle whose id is in the arguments, then its parent Answer and its parsed details, and
 * gets the list of reasons from the article list options. Tapping a reason writes it into the
 * details, saves the AnswerArticle, notifies the target fragment when it is an
 * ArticleSortimentHandler, and closes the dialog. With flagAsRecorded set, the article is also
 * selected in the handler's list.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.fragment.app.DialogFragment;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.domain.AnswerArticle;
import com.ge.s24.domain.Article;
import com.ge.s24.questionaire.serviceday.ArticleSortimentHandler;
import com.mc.framework.db.Dao;

import java.util.List;

/**
 * dialog fragment for sortiment gone reason
 * if the article is flagged as recorded, on click the
 * article is saved and selected in the articlelist
 */
public class SortimentGoneInputFragment extends DialogFragment implements DialogInterface.OnClickListener {

    private AnswerArticle answerArticle;
    private List<String> sortimentGoneReasons;
    /**
     * A wrapper around the article's details string; changes to it are serialized back into
     * answerArticle before saving.
     */
    private AnswerArticleDetails answerArticleDetails;
    private boolean flagAsRecorded;

    public static SortimentGoneInputFragment newInstance(long answerArticleId, boolean flagAsRecorded) {
        SortimentGoneInputFragment fragment = new SortimentGoneInputFragment();
        Bundle args = new Bundle();

        args.putLong("answerArticleId", answerArticleId);
        args.putBoolean("flagAsRecorded", flagAsRecorded);
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Relies on the arguments set by newInstance, because both the id and the flag are read
        // without a default.
        answerArticle = Dao.read(getArguments().getLong("answerArticleId"), AnswerArticle.class);
        flagAsRecorded = getArguments().getBoolean("flagAsRecorded");
        // The Answer is used only to build the search facade that supplies the reason list.
        Answer article = Dao.read(answerArticle.getAnswerId(), Answer.class);
        answerArticleDetails = new AnswerArticleDetails(answerArticle.getDetails(), null);
        sortimentGoneReasons = new ArticleSearchFacade(article).getArticleListOptions().getSortimentGoneReasons();

        // Adds an "unknown reason" entry when none are configured, so the dialog always offers at
        // least one choice; the entry is added to the list returned by the options.
        if (sortimentGoneReasons.size() == 0) {
            sortimentGoneReasons.add(getContext().getString(R.string.unkownSortimentGoneReason));
        }
    }

    /**
     * indexOf returns -1 when the stored reason is not in the list, and the dialog then shows no
     * item checked.
     */
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        //get index of current sortiment gone reason
        int index = sortimentGoneReasons.indexOf(answerArticleDetails.getSortimentGoneReason());

        // Build the dialog
        return new AlertDialog.Builder(getActivity())
                .setTitle(R.string.sortiment_gone_reason)
                .setSingleChoiceItems(sortimentGoneReasons.toArray(new String[0]), index, this)
                .setPositiveButton(R.string.close, null)
                .create();
    }

    @Override
    public void onClick(DialogInterface dialog, int item) {
        // item is a position in the same list that was passed to setSingleChoiceItems, so it
        // always maps to a shown reason.
        String sortimentGoneReason = sortimentGoneReasons.get(item);

        answerArticleDetails.setSortimentGoneReason(sortimentGoneReason);
        // The edited details are serialized back into the entity before Dao.save, otherwise the
        // new reason would not be stored.
        answerArticle.setDetails(answerArticleDetails.getDetails());
        Dao.save(answerArticle);

        // If the target is not a handler, the choice is still saved, but no one is notified.
        if (getTargetFragment() instanceof ArticleSortimentHandler) {
            // In both branches the handler first learns that the answer article changed; the
            // recorded case also selects the article.
            if (flagAsRecorded) {
                ((ArticleSortimentHandler) getTargetFragment()).onAnswerArticleChanged();

                // The Article is looked up from the saved answer article's id and passed to
                // onArticleSelected with false.
                Article article = Dao.read(answerArticle.getArticleId(), Article.class);
                ((ArticleSortimentHandler) getTargetFragment()).onArticleSelected(article, false);
            } else {
                ((ArticleSortimentHandler) getTargetFragment()).onAnswerArticleChanged();
            }
        }

        // The dialog closes on the first choice; the Close button only closes it, without saving.
        dismiss();
    }
}
