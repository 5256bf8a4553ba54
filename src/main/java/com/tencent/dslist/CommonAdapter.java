/*
 * BaseAdapter over its own ArrayList of items that binds each row through a ViewHolder and the
 * subclass's bindItem. Lists passed in are copied into the internal list. replaceItems and
 * appendItems change that list and notify, and each notification first runs prepareItem over every
 * item.
 */
package com.tencent.dslist;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.dslistframework.R;

import java.util.ArrayList;
import java.util.List;

abstract public class CommonAdapter<T> extends BaseAdapter {

    protected final Context context;
    protected final int viewType;
    protected final List<T> items = new ArrayList<>();

    public CommonAdapter(Context context, List<T> list, int viewType) {
        this.context = context;
        if (list != null) {
            items.addAll(list);
        }
        this.viewType = viewType;
    }

    public CommonAdapter(Context context, int viewType) {
        this(context, new ArrayList<T>(), viewType);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    public int getItemCount() {
        return getCount();
    }

    public boolean hasNoItems() {
        return isEmpty();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public T getItem(int position) {
        // Positions outside 0 to size - 1 give null instead of throwing: for a 3-item list, both
        // position 3 and position -1 return null.
        return (position >= 0 && position < items.size()) ? items.get(position) : null;
    }

    public void replaceItems(List<T> itemList) {
        // A null list just empties the adapter and still notifies.
        items.clear();
        if (itemList != null) {
            items.addAll(itemList);
        }
        notifyDataSetChanged();
    }

    public void appendItems(List<T> itemList) {
        // A null list leaves items unchanged and sends no notification.
        if (itemList != null) {
            items.addAll(itemList);
            notifyDataSetChanged();
        }
    }

    public List<T> getItems() {
        // Returns the live internal list, so changes made through it skip prepareItems and
        // notification until notifyDataSetChanged is called.
        return items;
    }

    protected void prepareItems() {
        for (T item : items) {
            prepareItem(item);
        }
    }

    protected void prepareItem(T item) {
    }

    @Override
    public void notifyDataSetChanged() {
        // Items are prepared before observers are told, so views rebuilt after the notification
        // see prepared items.
        prepareItems();
        super.notifyDataSetChanged();
    }

    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
        long startTime = System.currentTimeMillis();
        int viewType = getViewType(position);
        ViewHolder viewHolder = ViewHolder.obtain(context, convertView, parent, viewType, position, R.id._common_adapter_view_holder_tag_);
        // The last argument is true when the platform handed back a recycled view.
        bindItem(viewHolder, getItem(position), position, getItemCount(), convertView != null);
        return viewHolder.getRootView();
    }

    public abstract void bindItem(ViewHolder viewHolder, T data, int position, int total, boolean reuseConvertView);

    protected int getViewType(int position) {
        return viewType;
    }
}
