/*
 * Adapter of Item rows that asks each item for its view type and its binding, instead of using one
 * fixed type.
 */
package com.tencent.dslist;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class CommonExAdapter<T extends Item> extends CommonAdapter<T> {

    protected final int viewTypeCount;

    public CommonExAdapter(Context context, List<T> list, int viewTypeCount) {
        super(context, list, 0);
        this.viewTypeCount = viewTypeCount;
    }

    public CommonExAdapter(Context context, int viewTypeCount) {
        this(context, new ArrayList<T>(), viewTypeCount);
    }

    @Override
    public int getItemViewType(int position) {
        // Reported to the platform, which expects a value from 0 to viewTypeCount - 1.
        return getItem(position).getViewType();
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }

    @Override
    protected int getViewType(int position) {
        // Used only to pick the ViewHolder in getView. It comes from the item's type, which can
        // differ from the value getItemViewType reports.
        return getItem(position).getItemType();
    }

    @Override
    public void bindItem(ViewHolder viewHolder, T data, int position, int total, boolean reuseConvertView) {
        data.bindView(viewHolder, position, total, reuseConvertView);
    }
}
