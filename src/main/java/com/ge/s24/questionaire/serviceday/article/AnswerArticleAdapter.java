/*
 * Shows the non-deleted articles recorded for one answer in a list, reading them through a SQL
 * cursor that joins answer_article rows with their article. When the add button is enabled, the
 * query appends a placeholder row with _id 9999999999999999, so it sorts after every real row.
 * newView gives that row its own layout, getItemViewType reports it as type 1, and bindView leaves
 * it unbound. requery swaps in a fresh cursor and closes the old one; the closed-cursor guards in
 * getCount, getItem and getItemId then keep the list from reading a closed cursor.
 */
package com.ge.s24.questionaire.serviceday.article;

import android.content.Context;
import android.database.Cursor;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.ge.s24.R;
import com.ge.s24.domain.Answer;
import com.ge.s24.util.StringUtils;
import com.mc.framework.McApplication;
import com.mc.framework.db.Database;

import java.text.DecimalFormat;

public class AnswerArticleAdapter extends CursorAdapter {

    private final Answer answer;
    /**
     * Formats the line total with two decimals and a euro sign, so 4.5 becomes "4.50 €"; values
     * below 1 lose the leading zero, so 0.5 becomes ".50 €".
     */
    private DecimalFormat df = new DecimalFormat("#.00 €");
    /**
     * Rounds the amount to a whole number for display, so 2.6 is shown as "3".
     */
    private DecimalFormat dfInt = new DecimalFormat("0");
    private ArticlelistType articlelistType;
    private ArticlelistOptions articlelistOptions;
    private boolean addButtonVisible;

    public AnswerArticleAdapter(Context context, Answer answer, ArticlelistType articlelistType, ArticlelistOptions articlelistOptions, boolean addButtonVisible) {
        // The cursor is built before any field is assigned, which is why createCursor is static
        // and takes the answer and the flag as arguments.
        super(context, createCursor(answer, addButtonVisible), 0);
        this.articlelistOptions = articlelistOptions;
        this.articlelistType = articlelistType;
        this.answer = answer;
        this.addButtonVisible = addButtonVisible;
    }

    @Override
    public long getItemId(int position) {
        // Reading a closed cursor throws, so a closed cursor is reported as an empty list.
        if (getCursor().isClosed()) {
            return 0;
        }
        return super.getItemId(position);
    }

    @Override
    public Object getItem(int position) {
        if (getCursor().isClosed()) {
            return null;
        }

        return super.getItem(position);
    }

    @Override
    public int getCount() {
        if (getCursor().isClosed()) {
            return 0;
        }

        return super.getCount();
    }

    protected static Cursor createCursor(Answer answer, boolean addButtonVisible) {
        // the add button is appended as a placeholder row with the highest id, so it sorts last
        String sql = "SELECT aa.id _id, a.name article_name,"
                + "a.num article_num, a.ean article_ean, "
                + "aa.details answer_details, "
                + "aa.amount, a.price article_price "
                + "FROM answer_article aa "
                + "JOIN article a   ON aa.article_id = a.id "
                + "WHERE aa.deleted = 0 " + "  AND aa.answer_id = ? "
                + (addButtonVisible ? "UNION ALL " + "SELECT 9999999999999999 _id, NULL article_name, NULL article_num, NULL article_ean, NULL  answer_details, NULL amount, NULL article_price " : "")
                + "ORDER BY _id ";

        // The column order of the SELECT is fixed: bindView and newView read columns by index 0 to
        // 6. The answer id is passed as a string bind argument, and the ORDER BY applies to the
        // whole UNION.
        Cursor cursor = Database.rawQuery(sql, answer.getId() + "");
        return cursor;
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The placeholder row is recognised only by its id in column 0.
        if (addButtonVisible && cursor.getLong(0) == 9999999999999999L) {
            return inflater.inflate(R.layout.item_add_article, parent, false);
        }

        return inflater.inflate(R.layout.item_article, parent, false);
    }

    @Override
    public int getItemViewType(int position) {
        // The placeholder is taken to be the last position, which holds because its id sorts after
        // the real ids.
        if (addButtonVisible && getCount() == position + 1) {
            return 1;
        }
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        // Two view types keep the list from recycling an article view for the add button, or the
        // reverse.
        if (addButtonVisible) {
            return 2;
        }
        return 1;
    }

    /**
     * Call this after answer_article rows change; closing the old cursor releases it once the new
     * one is in place.
     */
    public void requery() {
        Cursor oldCursor = swapCursor(createCursor(answer, addButtonVisible));
        if (oldCursor != null) {
            oldCursor.close();
        }
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        // The add-button layout has no description view, so a view without one is treated as the
        // placeholder and left blank.
        if (addButtonVisible && view.findViewById(R.id.description) == null) {
            return;
        }

        TextView title = (TextView) view.findViewById(R.id.title);
        TextView amount = (TextView) view.findViewById(R.id.amount);
        TextView description = (TextView) view.findViewById(R.id.description);
        TextView price = (TextView) view.findViewById(R.id.price);
        TextView retoureReason = (TextView) view.findViewById(R.id.retoureReason);
        TextView retoureDate = (TextView) view.findViewById(R.id.retoureDate);

        // Recycled views can still carry the date of an earlier row, so it is cleared first.
        retoureDate.setText("");

        String articleName = cursor.getString(1);
        String articleNum = cursor.getString(2);
        String articleEan = cursor.getString(3);

        String answerDetails = cursor.getString(4);

        // Null amount or price stays null so that it is shown as "-" rather than 0.
        Float amountValue = (!cursor.isNull(5)) ? cursor.getFloat(5) : null;
        Float priceValue = (!cursor.isNull(6)) ? cursor.getFloat(6) : null;

        title.setText(articleName);
        description.setText(McApplication.getAppContext().getString(R.string.nr_) + articleNum + ", " + McApplication.getAppContext().getString(R.string.ean_) + StringUtils.getNonNullValue(articleEan, "-"));

        amount.setText(amountValue == null ? "-" : dfInt.format(amountValue));
        if (articlelistType != ArticlelistType.retoure) {
            if (amountValue == null || priceValue == null) {
                price.setText("-");
            } else {
                // Line total is amount times unit price, for example 3 × 1.5 = 4.5, shown as "4.50
                // €".
                price.setText(df.format(((float) amountValue)
                        * ((float) priceValue)));
            }
            price.setVisibility(View.VISIBLE);
        } else {
            price.setVisibility(View.GONE);
        }

        // The per-item reason appears only for retoure lists whose options ask for a reason per
        // item. The row's details JSON is parsed here, and malformed JSON throws a
        // RuntimeException during binding.
        if (articlelistType == ArticlelistType.retoure && articlelistOptions.getRequestRetoureReason() == ArticlelistOptions.RetoureReasonType.PER_ITEM) {
            retoureReason.setVisibility(View.VISIBLE);
            retoureReason.setText("");
            AnswerArticleDetails articleDetails = new AnswerArticleDetails(answerDetails, articlelistType);
            if (articleDetails.getRetoureReason() != null) {
                retoureReason.setText(articleDetails.getRetoureReason());
            }

            if (articleDetails.getRetoureDate() != null) {
                // The date is appended after the reason in parentheses; when there is no date, the
                // text cleared above stays empty.
                retoureDate.setVisibility(View.VISIBLE);
                if (articleDetails.getRetoureDate() != null) {
                    retoureDate.setText(" (" + articleDetails.getRetoureDate() + ")");
                }
            }
        } else {
            retoureReason.setVisibility(View.GONE);
            retoureDate.setVisibility(View.GONE);
        }
    }
}
