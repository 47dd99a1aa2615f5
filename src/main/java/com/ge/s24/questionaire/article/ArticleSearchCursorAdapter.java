/*
 * Backs the article search tab with a database cursor and highlights every occurrence of the
 * search text in bold in each row's name, number and EAN. Rows with done == 1 are tinted green.
 * search() swaps the cursor, reload() repeats the last search, and getItem() turns the row at a
 * position into an article object for the long-press menu.
 */
package com.ge.s24.questionaire.article;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.StyleSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.ge.s24.R;
import com.ge.s24.dao.ArticleDao;
import com.mc.framework.db.Dao;

import java.util.Locale;

public class ArticleSearchCursorAdapter extends CursorAdapter {

    private ArticleDao articleDao;
    private LayoutInflater mLayoutInflator;
    /**
     * Lowercased text of the last search, used by highlighting and by reload.
     */
    private String searchString = "";

    public ArticleSearchCursorAdapter(Context context, ArticleDao articleDao) {
        // There is no cursor at first, so the list stays empty until a search has at least three
        // characters.
        super(context, null, true);
        this.articleDao = articleDao;
        this.mLayoutInflator = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public View newView(Context context, Cursor cursor, ViewGroup parent) {
        return mLayoutInflator.inflate(R.layout.article_item, parent, false);
    }

    public void search(String searchText) {
        // The stored text is lowercased for highlighting. The DAO still gets the text as typed.
        // Example: "ab" clears the list while "abc" queries.
        searchString = searchText.toLowerCase(Locale.GERMAN);
        if (searchText.length() > 2) {
            changeCursor(articleDao.getArticleCursorForSearch(searchText));
        } else {
            changeCursor(null);
        }
    }

    @Override
    public ArticleDao.Article getItem(int position) {
        // The shared cursor is moved to the position before the row is mapped, so the returned
        // article reflects that row.
        getCursor().moveToPosition(position);
        return Dao.readContainerObject(ArticleDao.Article.class, getCursor());
    }

    public void reload() {
        search(searchString);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {

        TextView textView = (TextView) view.findViewById(R.id.articleName);
        textView.setText(createHighlightedText(cursor, "name"));

        textView = (TextView) view.findViewById(R.id.articleNumber);
        textView.setText(createHighlightedText(cursor, "num"));

        textView = (TextView) view.findViewById(R.id.articleEan);
        textView.setText(createHighlightedText(cursor, "ean"));

        // Done rows get a green background; others are reset to transparent because recycled views
        // may carry the old color.
        int done = cursor.getInt(cursor.getColumnIndex("done"));

        if (done == 1) {
            view.setBackgroundColor(Color.parseColor("#6BBA70"));
        } else {
            view.setBackgroundColor(Color.TRANSPARENT);
        }

    }

    private SpannableString createHighlightedText(Cursor cursor, String fieldName) {

        String value = cursor.getString(cursor.getColumnIndex(fieldName));

        // Null columns are shown as "-".
        if (value == null) {
            return new SpannableString("-");
        }

        SpannableString sbString = new SpannableString(value);

        String searchLower = value.toLowerCase(Locale.GERMAN);

        // Matching is case-insensitive via the lowercased copy, and spans go on the original text
        // at the same offsets. Example: value "AbcAbc" with search "abc" bolds 0–3, then resumes
        // at 3 and bolds 3–6.
        int indexOf = searchLower.indexOf(searchString);

        while (indexOf != -1) {
            sbString.setSpan(new StyleSpan(Typeface.BOLD), indexOf, indexOf + searchString.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            indexOf = searchLower.indexOf(searchString, indexOf + searchString.length());
        }

        return sbString;
    }


}
