package com.tencent.qt.sns.activity.main;

import android.widget.BaseExpandableListAdapter;

/**
 * Base of the expandable list adapters that lay their rows out by position only: groups and
 * children are addressed by their positions, which also serve as their ids, and every child can
 * be selected.
 */
public abstract class CommonExpandableListAdapter extends BaseExpandableListAdapter {

    @Override
    public Object getGroup(int groupPosition) {
        return groupPosition;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }
}
