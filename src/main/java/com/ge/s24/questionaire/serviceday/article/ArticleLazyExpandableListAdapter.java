/*
 * Expandable list of articles grouped by a grouping name. Group names are fetched once from
 * ArticleSearchFacade in the constructor, with a localized label standing in for articles without
 * a group. Each group's articles are fetched only when first asked for and then cached by group
 * name for the adapter's lifetime. Each article row is a string map read by the keys "name", "ean"
 * and "num".
 */
package com.ge.s24.questionaire.serviceday.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.ge.s24.R;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ArticleLazyExpandableListAdapter extends BaseExpandableListAdapter {

    private ArticleSearchFacade mSearchFacade;
    private LayoutInflater mInflater;
    private List<String> mGroupings;
    /**
     * Cache of article rows per grouping name; entries are never removed or refreshed.
     */
    private Map<String, List<Map<String, String>>> mArticlesForGrouping;
    private final String mGroupNullDefaultValue;

    public ArticleLazyExpandableListAdapter(Context context, ArticleSearchFacade searchFacade) {
        mSearchFacade = searchFacade;
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The same label is passed to both facade queries so the placeholder group finds its
        // articles.
        mGroupNullDefaultValue = context.getString(R.string.no_article_group);
        mGroupings = mSearchFacade.getGroupings(mGroupNullDefaultValue);
        mArticlesForGrouping = new HashMap<>();
    }

    @Override
    public int getGroupCount() {
        return mGroupings.size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return mGroupings.get(groupPosition);
    }

    /**
     * Loads a group's articles on first access; later calls hit the cache, and groups with the
     * same name share one entry.
     */
    private void ensureChildren(int groupPosition) {
        String grouping = (String) getGroup(groupPosition);
        if (mArticlesForGrouping.containsKey(grouping)) {
            return;
        }
        List<Map<String, String>> articles = mSearchFacade.getArticlesForGrouping(grouping, mGroupNullDefaultValue);
        mArticlesForGrouping.put(grouping, articles);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        ensureChildren(groupPosition);
        // Count and child lookups both call ensureChildren first, so the cache entry is present.
        return mArticlesForGrouping.get(getGroup(groupPosition)).size();
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        ensureChildren(groupPosition);
        return mArticlesForGrouping.get(getGroup(groupPosition)).get(childPosition);
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are just positions; they stay stable only while the group list does not change.
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Reuses the recycled row when there is one.
            convertView = mInflater.inflate(android.R.layout.simple_expandable_list_item_1, parent, false);
        }
        TextView groupingView = (TextView)convertView.findViewById(android.R.id.text1);
        groupingView.setText((String)getGroup(groupPosition));
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.article_item, parent, false);
        }

        // Rows are the maps returned by getArticlesForGrouping.
        Map<String, String> article = (Map<String, String>) getChild(groupPosition, childPosition);

        TextView name = (TextView)convertView.findViewById(R.id.articleName);
        name.setText(article.get("name"));
        TextView ean = (TextView)convertView.findViewById(R.id.articleEan);
        ean.setText(article.get("ean"));
        TextView num = (TextView)convertView.findViewById(R.id.articleNumber);
        num.setText(article.get("num"));
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

}
