package com.ge.s24.questionaire.article;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.ge.s24.Application;
import com.ge.s24.R;
import com.ge.s24.dao.ArticleDao;
import com.ge.s24.dao.ArticleDao.Article;
import com.ge.s24.dao.ArticleDao.ArticleGroup;
import com.mc.framework.db.Dao;

import java.util.List;

/**
 * Expandable list of article groups; a child is read from a cursor that is reused while requests
 * stay within one group. Groups are loaded on first use, so a subclass can still set filters on
 * the DAO after the constructor.
 */
public class ArticleGroupAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;

    /**
     * -2 matches no group, so the first getChild always opens a cursor.
     */
    private int currentCursorGroupPos = -2;
    private Cursor cursor;

    private List<ArticleGroup> groups;

    private boolean initOpenDefaultGroup = true;

    protected ArticleDao articleDao;

    public ArticleGroupAdapter(Context context, ArticleDao dao) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        articleDao = dao;
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // Child count is the group's total from the DAO, and it must match the rows of the group's
        // cursor.
        return getGroup(groupPosition).total;
    }

    @Override
    public ArticleGroup getGroup(int groupPosition) {
        return getGroups().get(groupPosition);
    }

    @Override
    public Article getChild(int groupPosition, int childPosition) {
        // Each change of group closes the old cursor and opens a new one.
        if (groupPosition != currentCursorGroupPos) {
            if (cursor != null) {
                cursor.close();
            }
            this.currentCursorGroupPos = groupPosition;
            cursor = articleDao.getArticleCursorForGroup(getGroups().get(groupPosition).name);
        }
        cursor.moveToPosition(childPosition);
        return Dao.readContainerObject(Article.class, cursor);
    }

    public void reload() {
        // Groups are cleared and reloaded at once; the cursor is dropped so the next child read
        // queries again.
        groups = null;
        getGroups(); // refresh
        if (cursor != null) {
            cursor.close();
            cursor = null;
            currentCursorGroupPos = -2;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        return getGroups().get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Reading a child to get its id can move or replace the shared cursor.
        Article article = getChild(groupPosition, childPosition);
        return article != null ? article.id : 0l;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.item_placement_group, parent, false);
        }

        ArticleGroup group = getGroup(groupPosition);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        TextView subTextView = (TextView) convertView.findViewById(R.id.subText);

        if (group.name == null) {
            text.setText(Application.getAppContext().getString(R.string.without_group));
        } else {
            text.setText(group.name);
        }
        setBackground(convertView, group.done, group.total);

        if (group.done == group.total) {
            subTextView.setText("" + group.done);
        } else {
            subTextView.setText(group.done + " / " + group.total);
        }

        /*
         * Open Default Group if only one exist
         */
        if (getGroupCount() == 1 && initOpenDefaultGroup) {
            ((ExpandableListView) parent).expandGroup(0);
            initOpenDefaultGroup = false;
        }

        return convertView;
    }

    protected void setBackground(View convertView, int done, int total) {
        if (done == total) {
            convertView.setBackgroundColor(Color.parseColor("#6BBA70"));
        } else {
            convertView.setBackgroundColor(0);
        }
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.article_item, parent, false);
        }

        Article data = getChild(groupPosition, childPosition);

        TextView articleName = (TextView) convertView.findViewById(R.id.articleName);
        TextView articleEan = (TextView) convertView.findViewById(R.id.articleEan);
        TextView articleNumber = (TextView) convertView.findViewById(R.id.articleNumber);

        // The listing of the client's article matrix follows the name; -1 means no matrix row.
        if (data.listing >= 0 && data.listing_name != null && !data.listing_name.isEmpty()) {
            articleName.setText(data.name + " (" + data.listing_name + ")");
        } else {
            articleName.setText(data.name);
        }
        articleEan.setText(data.ean);
        articleNumber.setText(data.num);

        // Total 1 turns the row green only when done is exactly 1.
        setBackground(convertView, data.done, 1);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<ArticleGroup> getGroups() {
        if (groups == null) {
            groups = articleDao.getArticleGroups();
        }
        return groups;
    }

    public ArticleDao getArticleDao() {
        return articleDao;
    }

}
