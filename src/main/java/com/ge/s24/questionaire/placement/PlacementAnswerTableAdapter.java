/*
 * Supplies a fixed-header table whose rows are placements and whose columns are questions, with
 * each cell showing one stored answer. Two cursors from the DAO feed it: the placement cursor
 * gives the row headers and the row count, and the answer cursor holds one record per placement
 * and question. Answers are read a whole row at a time into a small LRU cache, together with a
 * path handler that judges how complete that row is. Column widths and header height are measured
 * once from text bounds at construction, so the paints and the maximum width must exist before
 * that measurement runs. Any data change reopens both cursors.
 */
package com.ge.s24.questionaire.placement;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Paint.FontMetrics;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.text.TextUtils.TruncateAt;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.PlacementDao;
import com.ge.s24.domain.FpAnswer;
import com.ge.s24.domain.Question;
import com.ge.s24.domain.QuestionOption;
import com.ge.s24.questionaire.handler.QuestionType;
import com.ge.s24.questionaire.placement.pathHandler.PlacementCachedPathHandler;
import com.ge.s24.util.PathHandler;
import com.ge.s24.util.fixedTable.adapters.BaseTableAdapter;
import com.mc.framework.db.Dao;
import com.mc.framework.util.Density;

import java.util.LinkedList;
import java.util.List;

import moco.p2s.client.communication.json.JSONObject;
import moco.p2s.client.communication.json.parser.JSONParser;
import moco.p2s.client.communication.json.parser.ParseException;

public class PlacementAnswerTableAdapter extends BaseTableAdapter {

    /**
     * View type codes returned by getItemViewType; getViewTypeCount reports three, so recycled
     * views are reused only for cells of the same kind.
     */
    private static final int DEFAULT = 0;
    private static final int COLUMN_HEADER = 1;
    private static final int ROW_HEADER = 2;

    /**
     * Number of text lines the column header row gets; it only grows while question texts are
     * measured and is capped at 4.
     */
    private int columnHeaderHeightFactor = 1;

    /**
     * Index 0 is the placement name column and index i+1 is question column i, matching the
     * table's row header column -1.
     */
    private int[] columnSizes;

    private PlacementTableActivity activity;

    private DisplayMetrics metrics;
    /**
     * Upper bound for any column width: the screen width divided by the number of columns, but
     * never by more than 3; e.g. 1080 px with one question gives 540, with five questions 360.
     */
    private int maxColumnWitdh;

    private TextPaint defaultTextPaint;
    private TextPaint defaultBoldTextPaint;

    private int lineHeight;
    private int rowHeight;

    private List<Question> questions;
    private Cursor placementCursor;
    private Cursor fpAnswerCursor;
    private PlacementDao dao;

    private int placementCount;

    private View.OnClickListener listener;

    private View.OnLongClickListener longClickListener;

    private int padding = Density.dpToPx(2f);

    /**
     * Replaced in the constructor by a value derived from the screen height and the row height.
     */
    private int rowCacheSize = 50;

    /**
     * Row numbers in access order, oldest first; together with rowCache and pathHandlers it forms
     * an LRU cache whose three structures hold the same rows.
     */
    private LinkedList<Integer> cachedRowNumbers = new LinkedList<Integer>();

    private SparseArray<FpAnswer[]> rowCache = new SparseArray<FpAnswer[]>();

    private SparseArray<PlacementCachedPathHandler> pathHandlers = new SparseArray<PlacementCachedPathHandler>();

    public PlacementAnswerTableAdapter(PlacementDao dao, PlacementTableActivity activity,
            View.OnClickListener listener, View.OnLongClickListener longClickListener) {
        super();
        this.activity = activity;
        this.listener = listener;
        this.longClickListener = longClickListener;

        questions = dao.getFpQuestions();
        // dao is assigned before notifyDataSetChanged because that call opens both cursors through
        // it.
        this.dao = dao;
        notifyDataSetChanged();

        metrics = new DisplayMetrics();
        WindowManager wm = (WindowManager) Application.getAppContext().getSystemService(
                Context.WINDOW_SERVICE);
        wm.getDefaultDisplay().getMetrics(metrics);

        maxColumnWitdh = metrics.widthPixels / Math.min(3, questions.size() + 1);

        // Each paint comes from its own TextView, so setting bold on the second one leaves the
        // first regular.
        TextView tv = new TextView(activity);
        defaultTextPaint = tv.getPaint();

        tv = new TextView(activity);
        defaultBoldTextPaint = tv.getPaint();
        defaultBoldTextPaint.setTypeface(Typeface.DEFAULT_BOLD);

        /*
         * Measure once the default lineHeight
         */
        FontMetrics fontMetrics = defaultTextPaint.getFontMetrics();
        lineHeight = (int) (fontMetrics.bottom - fontMetrics.top);

        rowHeight = lineHeight * 2; // TODO measure correct rowhight?
        // Enough rows to fill the screen plus 10 for scrolling; e.g. a 1920 px height with 60 px
        // rows gives 42 cached rows.
        rowCacheSize = metrics.heightPixels / rowHeight + 10; // displayed rows plus extra rows
                                                              // for scrolling

        calculateColumnSizes();
    }

    @Override
    public void notifyDataSetChanged() {
        notifyDataSetChanged(null);
    }

    /**
     * Passing a row drops only that row's cached answers and path handler so they are read again;
     * null drops every cached row. Both cases close and reopen the two cursors, and later cache
     * misses read from the new answer cursor.
     */
    public void notifyDataSetChanged(Integer row) {
        if (row != null) {
            // row is an Integer, so this removes that value rather than the element at that index.
            cachedRowNumbers.remove(row);
            rowCache.remove(row);
            pathHandlers.remove(row);
        } else {
            rowCache.clear();
            cachedRowNumbers.clear();
            pathHandlers.clear();
        }
        if (placementCursor != null) {
            placementCursor.close();
        }
        placementCursor = dao.getPlacementCursor();
        if (fpAnswerCursor != null) {
            fpAnswerCursor.close();
        }
        fpAnswerCursor = dao.getFpAnswerTable();
        super.notifyDataSetChanged();
    }

    /**
     * Calculates the width of the placement name column and of each question column.
     */
    protected void calculateColumnSizes() {
        // One slot more than there are questions, for the row header column. This relies on
        // placementCursor having been opened by notifyDataSetChanged.
        columnSizes = new int[getColumnCount() + 1];
        // Stored for getRowCount; it is set only here, at construction.
        placementCount = placementCursor.getCount();

        int maxLength = 0;
        for (int row = 0; row < placementCount; row++) {
            placementCursor.moveToPosition(row);
            maxLength = Math.max(
                    maxLength,
                    getTextLength(
                            placementCursor.getString(placementCursor.getColumnIndex("name")),
                            true));
        }
        // Width of the widest bold placement name plus 10 px, capped at the maximum column width.
        columnSizes[0] = Math.min(maxLength + 10, maxColumnWitdh);

        for (int i = 0; i < questions.size(); i++) {
            Question q = questions.get(i);
            String val = q.getQuestion() + (q.isMandatory() ? "*" : "");
            int textLenght = getTextLength(val, q.isMandatory());
            // Lines this header needs at the maximum width, kept as the maximum over all questions
            // and capped at 4; e.g. a 900 px header at a 360 px maximum needs ceil(2.5) = 3 lines.
            columnHeaderHeightFactor = Math.min(
                    Math.max(columnHeaderHeightFactor,
                            (int) Math.ceil((float) textLenght / (float) maxColumnWitdh)), 4);
            // The column is as wide as the wider of the header text and the guessed answer width,
            // plus padding on both sides, capped at the maximum; a long header can then wrap while
            // the answers still fit.
            columnSizes[i + 1] = Math.min(
                    padding * 2 + Math.max(getGuessedTextLenghtByQuestion(q), textLenght),
                    maxColumnWitdh);
        }
    }

    /**
     * Estimates the width of a typical answer from the question type by measuring a sample string
     * in that type's format; types without a branch fall back to 20 px.
     */
    protected int getGuessedTextLenghtByQuestion(Question q) {
        if (q.getType().equals(QuestionType.bool.name())
                || q.getType().equals(QuestionType.confirm_bool.name())) {
            return getTextLength("____", false);
        } else if (q.getType().equals(QuestionType.date.name())) {
            return getTextLength("00.00.0000", false);
        } else if (q.getType().equals(QuestionType.number.name())) {
            // A maxVal option sizes the column to that number's printed form, e.g. 9999 measures
            // "9999".
            Number maxVal = getQuestionOption(q, "maxVal", null);
            if (maxVal != null) {
                return getTextLength(String.valueOf(maxVal), false);
            }
            return getTextLength("123456.00", false);
        } else if (q.getType().equals(QuestionType.time.name())) {
            return getTextLength("00:00", false);
        } else if (q.getType().equals(QuestionType.text.name())
                || q.getType().equals(QuestionType.reason_select.name())) {
            // A length option gives the number of characters to measure; without it, 20 zeros are
            // measured.
            Long length = getQuestionOption(q, "length", 20l);
            StringBuilder xxx = new StringBuilder();
            for (int i = 0; i < length; i++) {
                xxx.append("0");
            }
            return getTextLength(xxx.toString(), false);
        } else if (q.getType().equals(QuestionType.multiple_choice.name())
                || q.getType().equals(QuestionType.select.name())) {
            int maxLength = 20;
            List<QuestionOption> options = q.getQuestionOptions();
            if (options.size() > 0) {
                // Samples four options spread evenly over the list and averages their widths; with
                // 10 options stepSize is 2.5 and the indices are 0, 2, 5 and 7, and with one
                // option all four samples are index 0. Index i*stepSize stays below the size for
                // every i up to 3.
                float stepSize = options.size() / 4f;
                int sumLength = 0;
                for (int i = 0; i < 4; i++) {
                    sumLength += getTextLength(options.get((int) (i * stepSize)).getName(), false);
                }
                // average length:
                maxLength = sumLength / 4;
            }
            // With no options the fallback is 20 px.
            return maxLength;
        } else if (q.getType().equals(QuestionType.picture.name())) {
        }
        return 20;
    }

    @SuppressWarnings("unchecked")
    protected <T> T getQuestionOption(Question q, String key, T defaultValue) {
        JSONObject questionJson = null;
        String jsonString = q.getOptions();
        if (jsonString != null && !"".equals(jsonString)) {
            JSONParser parser = new JSONParser(1);
            try {
                questionJson = (JSONObject) parser.parse(jsonString);
            } catch (ParseException e) {
                Log.e("AbstractQuestionHandler", "Json not Parseable", e);
            }
        }
        Object param = null;
        if (questionJson != null) {
            param = questionJson.get(key);
        }
        if (param != null) {
            return (T) param;
        }
        return defaultValue;
    }

    /**
     * Measure width by bold and regular text.
     */
    protected int getTextLength(String text, boolean isBold) {
        Rect bounds = new Rect();

        if (isBold) {
            defaultBoldTextPaint.getTextBounds(text, 0, text.length(), bounds);
        } else {
            defaultTextPaint.getTextBounds(text, 0, text.length(), bounds);
        }

        return bounds.width() + padding * 2;
    }

    @Override
    public int getColumnCount() {
        return questions.size();
    }

    /**
     * Common cell setup: one line, ellipsized in the middle, bordered, and wired to the shared
     * click listeners when they are given.
     */
    protected TextView createBasicTextView() {
        TextView view = new TextView(activity);
        view.setBackgroundResource(R.drawable.border_right_bottom);
        view.setEllipsize(TruncateAt.MIDDLE);
        view.setPadding(padding, 0, padding, 0);
        view.setSingleLine();
        if (listener != null) {
            view.setOnClickListener(listener);
        }
        if (longClickListener != null) {
            view.setOnLongClickListener(longClickListener);
        }
        return view;
    }

    @Override
    public View getView(int row, int column, View convertView, ViewGroup parent) {

        // Basics for the view type are applied only to a new view; a recycled view comes from the
        // same view type, so it already has them.
        TextView view = ((TextView) convertView);
        if (view == null) {
            view = createBasicTextView();
            setupViewBasics(row, column, view);
        }

        // Tags are reset on every bind because a recycled view may still carry ids from the cell
        // it showed before.
        view.setTag(R.id.tag_placement_id, null);
        view.setTag(R.id.tag_question_id, null);
        view.setTag(R.id.tag_sort_order, null);

        if (row < 0 && column < 0) {
            // left corner - just a empty view
            view.setText("");

        } else {

            // column -1 is the row header column, which has no question.
            Question question = column >= 0 ? questions.get(column) : null;

            if (row < 0) {
                view.setText(replaceBreakChars(question.getQuestion()
                        + (question.isMandatory() ? "*" : "")));
                if (question.isMandatory()) {
                    view.setTypeface(Typeface.DEFAULT_BOLD);
                } else {
                    view.setTypeface(Typeface.DEFAULT);
                }
            } else {
                // getDataCached must run before the path handler lookup, since a cache miss is
                // what creates the handler for this row.
                FpAnswer data = getDataCached(row, column);
                PlacementCachedPathHandler pathHandler = pathHandlers.get(row);
                if (column < 0) {
                    return fillRowHeaderView(row, view, pathHandler);
                } else {
                    return fillContentView(view, question, data, pathHandler);
                }
            }
        }

        return view;
    }

    private View fillContentView(TextView view, Question question, FpAnswer data,
            PlacementCachedPathHandler pathHandler) {
        // Cells whose answer is not possible are greyed; a mandatory answer that is not done is
        // marked red only while the placement as a whole is incomplete.
        if (!data.isPossible()) {
            view.setBackgroundResource(R.drawable.border_right_bottom_lightsilver);
        } else {
            if (pathHandler.isIncomplete() && question.isMandatory()) {
                if (!PathHandler.checkDone(question, data)) {
                    view.setBackgroundResource(R.drawable.border_right_bottom_red);
                } else {
                    view.setBackgroundResource(R.drawable.border_right_bottom);
                }
            } else {
                view.setBackgroundResource(R.drawable.border_right_bottom);
            }
        }
        // Only possible cells carry placement and question ids; the sort order is set on every
        // cell.
        if (data.isPossible()) {
            view.setTag(R.id.tag_placement_id, data.getPlacementId());
            view.setTag(R.id.tag_question_id, data.getQuestionId());
        }
        view.setTag(R.id.tag_sort_order, data.getSortOrder());
        if (data.isDeleted()) {
            view.setText("");
        } else if (QuestionType.picture.name().equals(question.getType())) {
            // A picture answer shows yes when its number is above zero, and blank otherwise.
            if (data.getNumValue() != null && data.getNumValue() > 0) {
                view.setText(R.string.yes);
            } else {
                view.setText("");
            }
        } else if (QuestionType.bool.name().equals(question.getType())
                || QuestionType.confirm_bool.name().equals(question.getType())) {
            // Boolean answers show yes only for 1, and no for any other value, including null.
            view.setText(data.getNumValue() != null && data.getNumValue() == 1d ? R.string.yes
                    : R.string.no);
        } else {
            view.setText(replaceBreakChars(data.getCharValue()));
        }
        if ((QuestionType.picture.name().equals(question.getType()))
                || (QuestionType.bool.name().equals(question.getType()))
                || (QuestionType.confirm_bool.name().equals(question.getType()))
                || (QuestionType.date.name().equals(question.getType()))
                || (QuestionType.time.name().equals(question.getType()))) {
            view.setGravity(Gravity.CENTER_HORIZONTAL + Gravity.CENTER_VERTICAL);
        } else if (QuestionType.number.name().equals(question.getType())) {
            view.setGravity(Gravity.RIGHT + Gravity.CENTER_VERTICAL);
        } else {
            view.setGravity(Gravity.LEFT + Gravity.CENTER_VERTICAL);
        }
        return view;
    }

    private View fillRowHeaderView(int row, TextView view, PlacementCachedPathHandler pathHandler) {
        // Moves the placement cursor to this row before its name, id and mandatory flag are read.
        placementCursor.moveToPosition(row);
        // Green when the placement is done, red when it is incomplete, silver otherwise.
        if (pathHandler.isDone()) {
            view.setBackgroundResource(R.drawable.border_right_bottom_green);
        } else if (pathHandler.isIncomplete()) {
            view.setBackgroundResource(R.drawable.border_right_bottom_red);
        } else {
            view.setBackgroundResource(R.drawable.border_right_bottom_silver);
        }
        String placementName = "\n"
                + replaceBreakChars(placementCursor.getString(placementCursor.getColumnIndex("name")));
        view.setTag(R.id.tag_placement_id,
                placementCursor.getLong(placementCursor.getColumnIndex("id")));
        view.setText(replaceBreakChars(placementName));
        // Placements with a positive mandatory flag are shown in bold, like mandatory question
        // headers.
        if (placementCursor.getLong(placementCursor.getColumnIndex("mandatory")) > 0) {
            view.setTypeface(Typeface.DEFAULT_BOLD);
        } else {
            view.setTypeface(Typeface.DEFAULT);
        }
        return view;
    }

    @SuppressWarnings("deprecation")
    private void setupViewBasics(int row, int column, TextView view) {
        switch (getItemViewType(row, column)) {
        case COLUMN_HEADER:
            view.setGravity(Gravity.CENTER);
            view.setBackgroundResource(R.drawable.border_right_bottom_silver);
            view.setSingleLine(false);
            break;
        case ROW_HEADER:
            view.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
            view.setBackgroundResource(R.drawable.border_right_bottom_silver);
            break;
        default:
        }
    }

    /**
     * Returns the answer for a cell from the LRU row cache and loads the whole row on a miss. The
     * answer cursor is read as questions.size() records per placement in question order, so row r
     * starts at position questions.size() * r; e.g. with 5 questions, row 3 reads positions 15 to
     * 19. Column -1 returns null, but the row is still loaded so that its path handler exists.
     */
    private FpAnswer getDataCached(int row, int column) {
        FpAnswer[] rowData = null;
        // Integer.valueOf selects remove(Object); on a hit the row is taken out here so it can be
        // re-added at the newest end.
        boolean contains = cachedRowNumbers.remove(Integer.valueOf(row));
        if (!contains) {
            fpAnswerCursor.moveToPosition(questions.size() * row);

            rowData = new FpAnswer[questions.size()];
            for (int count = 0; count < questions.size(); count++) {
                rowData[count] = Dao.readObject(FpAnswer.class, fpAnswerCursor, null);
                fpAnswerCursor.moveToNext();
            }
            rowCache.append(row, rowData);
            cachedRowNumbers.add(row);
            PlacementCachedPathHandler pathHandler = new PlacementCachedPathHandler(rowData,
                    questions);
            pathHandlers.append(row, pathHandler);
            // Over capacity, the least recently used row is evicted from all three structures.
            if (cachedRowNumbers.size() > rowCacheSize) {
                Integer removedRow = cachedRowNumbers.removeFirst();
                rowCache.remove(removedRow);
                pathHandlers.remove(removedRow);
            }
        } else {
            cachedRowNumbers.add(row);
            rowData = rowCache.get(row);
        }

        return (column < 0) ? null : rowData[column];
    }

    /**
     * Replaces all whitespace with a non-breaking space.
     */
    protected String replaceBreakChars(String string) {
        if (string == null) {
            return null;
        }
        return string.replaceAll("\\s", "\u00A0");
    }

    @Override
    public int getWidth(int column) {
        // column -1, the row header column, maps to index 0.
        return columnSizes[column + 1]; // plus 1 for the row header column
    }

    @Override
    public int getHeight(int row) {
        // Row -1 is the column header row, sized to the number of measured header lines.
        if (row == -1) {
            return lineHeight * columnHeaderHeightFactor;
        }
        return rowHeight;
    }

    @Override
    public int getItemViewType(int row, int column) {
        // Row is checked first, so the corner cell (-1, -1) counts as a column header.
        if (row < 0) {
            return COLUMN_HEADER;
        } else if (column < 0) {
            return ROW_HEADER;
        }
        return DEFAULT;
    }

    @Override
    public int getViewTypeCount() {
        return 3;
    }

    @Override
    public int getRowCount() {
        return placementCount;
    }

    public List<Question> getQuestions() {
        return questions;
    }
}
