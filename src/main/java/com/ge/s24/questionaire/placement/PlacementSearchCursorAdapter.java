/*
 * Feeds the placement search tab from a database cursor. search swaps in a DAO cursor once the
 * query has more than two characters and clears it otherwise. bindView fills each row's text
 * fields and bolds every match of the lowercased search text. reload repeats the last search after
 * data changes.
 */
package com.ge.s24.questionaire.placement;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.TextView;

import androidx.cursoradapter.widget.CursorAdapter;

import com.ge.s24.R;
import com.ge.s24.dao.PlacementDao;
import com.mc.framework.db.Dao;

import java.util.Locale;

public class PlacementSearchCursorAdapter extends CursorAdapter {


    private PlacementDao placementDao;
    private android.view.LayoutInflater mLayoutInflator;
    private String searchString = "";

    public PlacementSearchCursorAdapter(Context context, PlacementDao placementDao) {
        // Starts with no cursor and auto-requery on, so the list stays empty until the first
        // search.
        super(context, null, true);

        this.placementDao = placementDao;
        this.mLayoutInflator = (android.view.LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public View newView(Context context, Cursor merkmalCursor,
                        android.view.ViewGroup parent) {
        return mLayoutInflator.inflate(R.layout.item_placement, parent, false);
    }

    public void search(String searchFor) {
        // The lowercased text is kept for highlighting while the DAO gets the text unchanged.
        // Three or more characters query the database; "ab" clears the list.
        searchString = searchFor.toLowerCase(Locale.GERMAN);
        if (searchFor.length() > 2) {
            changeCursor(placementDao.getPlacementCursorForSearch(searchFor));
        } else {
            changeCursor(null);
        }
    }

    public PlacementDao.Placement getItem(int position) {
        // Moves the adapter's shared cursor, so the row is read at the requested position.
        getCursor().moveToPosition(position);
        return Dao.readContainerObject(PlacementDao.Placement.class, getCursor());
    }

    public void reload() {
        // Repeats the search with the stored lowercased text, so the DAO then receives lowercase
        // input.
        search(searchString);
    }

    @Override
    public void bindView(View view, Context context, Cursor cursor) {
        ((TextView)view.findViewById(R.id.placementSort)).setText(createHighlightedText(cursor, "placement_sort"));
        ((TextView)view.findViewById(R.id.placementLocation)).setText(createHighlightedText(cursor, "location"));
        ((TextView)view.findViewById(R.id.placementMarketing)).setText(createHighlightedText(cursor, "marketing"));
        ((TextView)view.findViewById(R.id.placementType)).setText(createHighlightedText(cursor, "type"));
        ((TextView)view.findViewById(R.id.placementImplementation)).setText(createHighlightedText(cursor, "implementation"));
        ((TextView)view.findViewById(R.id.placementQuantity)).setText(createHighlightedText(cursor, "quantity"));
        ((TextView)view.findViewById(R.id.placementCategory)).setText(createHighlightedText(cursor, "category"));
        ((TextView)view.findViewById(R.id.priority)).setText(createHighlightedText(cursor, "priority"));

        // Rows with done == 1 turn green; others are set back to transparent because reused row
        // views keep their previous background.
        int done = cursor.getInt(cursor.getColumnIndex("done"));
        if (done == 1) {
            view.setBackgroundColor(Color.parseColor("#6BBA70"));
        } else {
            view.setBackgroundColor(0);
        }
    }

    /**
     * A null column shows "-". Matching is case-insensitive on a lowercased copy, with spans set
     * on the original text. Example: value "Regal Regal" with search "reg" bolds ranges 0–3 and
     * 6–9. Each search restarts after the previous match, so matches never overlap.
     */
    private SpannableString createHighlightedText(Cursor cursor, String columnName) {
        String value = cursor.getString(cursor.getColumnIndex(columnName));
        if (value == null) {
            return new SpannableString("-");
        }
        SpannableString highlightedText = new SpannableString(value);
        value = value.toLowerCase(Locale.GERMAN);
        int index = value.indexOf(searchString);
        while (index != -1) {
            highlightedText.setSpan(new StyleSpan(Typeface.BOLD), index, index + searchString.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            index = value.indexOf(searchString, index + searchString.length());
        }
        return highlightedText;
    }


}
