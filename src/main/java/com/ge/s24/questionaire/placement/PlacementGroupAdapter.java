/*
 * Feeds an expandable list whose groups are placement groups and whose children are the placements
 * in each group, all read through one PlacementDao. Groups are loaded lazily and kept until
 * reload. Children come from a single cursor that is reopened whenever a different group is asked
 * for, so reading children of alternating groups queries again each time. Groups and placements
 * turn green when they are fully done.
 */
package com.ge.s24.questionaire.placement;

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
import com.ge.s24.dao.PlacementDao;
import com.ge.s24.dao.PlacementDao.Placement;
import com.ge.s24.dao.PlacementDao.PlacementGroup;
import com.mc.framework.db.Dao;

import java.util.List;

public class PlacementGroupAdapter extends BaseExpandableListAdapter {

    private LayoutInflater mInflater;

    /**
     * Group whose placements the cursor holds; -2 and the -1 set by reload match no group, which
     * forces a fresh query.
     */
    private int currentCursorGroupPos = -2;
    private Cursor cursor;

    private List<PlacementGroup> groups;

    private boolean initOpenDefaultGroup = true;

    protected PlacementDao placementDao;

    public PlacementGroupAdapter(Context context, PlacementDao dao) {
        mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        placementDao = dao;
    }

    @Override
    public int getGroupCount() {
        return getGroups().size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // getChild positions the group cursor by child index, so the total is expected to match
        // the rows that cursor returns.
        return getGroup(groupPosition).total;
    }

    @Override
    public PlacementGroup getGroup(int groupPosition) {
        return getGroups().get(groupPosition);
    }

    @Override
    public Placement getChild(int groupPosition, int childPosition) {
        // Only one cursor is open at a time; asking for another group closes it first.
        if (groupPosition != currentCursorGroupPos) {
            if (cursor != null) {
                cursor.close();
            }
            this.currentCursorGroupPos = groupPosition;
            cursor = placementDao.getPlacementCursorForGroup(getGroups().get(groupPosition).name);
        }
        cursor.moveToPosition(childPosition);
        return Dao.readContainerObject(Placement.class, cursor);
    }

    /**
     * Drops the cached groups and loads them again at once, then closes the child cursor so the
     * next getChild queries again.
     */
    public void reload() {
        groups = null;
        getGroups(); // refresh
        if (cursor != null) {
            cursor.close();
            cursor = null;
            currentCursorGroupPos = -1;
        }
    }

    @Override
    public long getGroupId(int groupPosition) {
        // The id is the group object's hashCode, and hasStableIds reports true.
        return getGroups().get(groupPosition).hashCode();
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Goes through getChild, so this call may switch the open cursor to this group.
        Placement placement = getChild(groupPosition, childPosition);
        return placement != null ? placement.id : 0l;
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

        PlacementGroup group = getGroup(groupPosition);
        TextView text = (TextView) convertView.findViewById(R.id.text);
        TextView subTextView = (TextView) convertView.findViewById(R.id.subText);

        // A group with a null name is listed under the without-group string.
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
            // Cleared after the first automatic expansion, so a group that is later collapsed
            // stays collapsed when the view is rebound.
            initOpenDefaultGroup = false;
        }

        return convertView;
    }

    /**
     * Green when done equals total; otherwise color 0, which is fully transparent.
     */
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
            convertView = mInflater.inflate(R.layout.item_placement, parent, false);
        }

        Placement data = getChild(groupPosition, childPosition);

        TextView priority = (TextView) convertView.findViewById(R.id.priority);
        // Hidden first because a recycled row may still show an earlier priority.
        priority.setVisibility(View.GONE);
        // Shown only when present and not negative; values above 1 are green, and 0 or 1 are red.
        if (data.priority != null && data.priority >= 0) {
            priority.setVisibility(View.VISIBLE);
            priority.setText("" + data.priority);
            if (data.priority > 1) {
                priority.setBackgroundColor(Color.GREEN);
            } else {
                priority.setBackgroundColor(Color.RED);
            }
        }

        TextView placementSort = (TextView) convertView.findViewById(R.id.placementSort);
        TextView placementType = (TextView) convertView.findViewById(R.id.placementType);
        TextView placementLocation = (TextView) convertView.findViewById(R.id.placementLocation);
        TextView placementImplementation = (TextView) convertView
                .findViewById(R.id.placementImplementation);

        TextView placementQuantity = (TextView) convertView.findViewById(R.id.placementQuantity);
        TextView placementMarketing = (TextView) convertView.findViewById(R.id.placementMarketing);

        placementSort.setText(data.placement_sort);
        placementLocation.setText(data.location);
        placementType.setText(data.type);
        placementMarketing.setText(data.marketing);
        placementImplementation.setText(data.implementation);
        placementQuantity.setText(data.quantity);

        // A placement counts as done when its done value is 1, the total passed here.
        setBackground(convertView, data.done, 1);

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public List<PlacementGroup> getGroups() {
        if (groups == null) {
            // Loaded once and kept until reload sets it back to null.
            groups = placementDao.getPlacementGroups();
        }
        return groups;
    }

    public PlacementDao getPlacementDao() {
        return placementDao;
    }

}
