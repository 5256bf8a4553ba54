/*
 * Lays out a flat list of items two to a row for a list view: getCount reports rows, not items.
 * getView builds each row as a FrameLayout wrapping a horizontal LinearLayout that holds one
 * VideoNewsItem per item. Subclasses fill each cell through bindItemPrimary and then
 * bindItemSecondary, and may adjust the finished row in onRowBuilt. setItems replaces the whole
 * list and notifies the view.
 */
package com.tencent.qt.sns.activity.user.hero;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.activity.info.VideoNewsItem;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public abstract class VideoItemBaseAdapter<Data> extends BaseAdapter {
    protected Context context;
    protected List<Data> items;

    public VideoItemBaseAdapter(Context context) {
        this.context = context;
    }

    /**
     * Reuses the existing list, so a reference taken earlier from getItems sees the new contents;
     * a null or empty collection leaves an empty list and still notifies.
     */
    public void setItems(Collection<Data> collection) {
        if (this.items == null) {
            this.items = new ArrayList<Data>();
        } else {
            items.clear();
        }

        if (collection == null || collection.size() == 0) {
            notifyDataSetChanged();
            return;
        }
        items.addAll(collection);
        notifyDataSetChanged();
    }

    public List<Data> getItems() {
        return this.items;
    }

    @Override
    public int getCount() {
        int result = 0;
        if (items != null && items.size() > 0) {
            // The row count is the item count divided by two, rounded up: 5 items give 3 rows, and
            // 4 items give 2.
            result = items.size() % 2 == 0 ? items.size() / 2 : items.size() / 2 + 1;
        }
        return result;
    }

    @Override
    public Object getItem(int position) {
        Object result = null;
        // Indexes the flat item list, not the rows, and returns null for any position outside it.
        if (items != null && position >= 0 && position < items.size()) {
            result = items.get(position);
        }
        return result;
    }

    @Override
    public long getItemId(int position) {
        long itemId = position;
        return itemId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ItemRowTag tag;

        if (convertView != null) {
            // A recycled view carries its row holders in its tag, so the layouts are reused while
            // their children are rebuilt below.
            tag = (ItemRowTag) convertView.getTag();
        } else {
            tag = new ItemRowTag();
            tag.rowLayout = new LinearLayout(context);
            AbsListView.LayoutParams param = new AbsListView.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT);
            tag.rowLayout.setLayoutParams(param);
            tag.containerLayout = new FrameLayout(context);
            convertView = tag.containerLayout;
            convertView.setTag(tag);
        }

        // The row is detached and added again because addView throws if the child already has a
        // parent.
        tag.containerLayout.removeAllViews();
        tag.containerLayout.addView(tag.rowLayout);

        tag.rowLayout.removeAllViews();

        // The dp values are converted on every call, and only the first row gets the 5dp top
        // padding.
        int topPadding = DeviceManager.dpToPx(context, 5.0f);
        int leftPadding = DeviceManager.dpToPx(context, 13.0f);
        int rightPadding = DeviceManager.dpToPx(context, 4.0f);
        if (position == 0) {
            tag.rowLayout.setPadding(leftPadding, topPadding, rightPadding, 0);
        } else {
            tag.rowLayout.setPadding(leftPadding, 0, rightPadding, 0);
        }

        if (items != null && items.size() > 0) {
            // For 5 items, row 2 has start 4 and end 6, which is clamped to 5, so the last row
            // holds one cell; a single item gives end 1 through the size-below-two branch.
            int start = position * 2;
            int end = (position + 1) * 2;
            if (items.size() < 2) {
                end = items.size();
            } else {
                if (end > items.size()) {
                    end = items.size();
                }
            }
            for (int i = start; i < end; i++) {
                final Data data = items.get(i);

                // A new VideoNewsItem is created for every cell on every call; only the row
                // containers are recycled.
                VideoNewsItem newsItemVideo = new VideoNewsItem(this.context);

                bindItemPrimary(data, newsItemVideo);
                bindItemSecondary(data, newsItemVideo);
                // The item is stored as the cell's tag so code holding the view can get the data
                // back from it.
                newsItemVideo.setTag(data);

                tag.rowLayout.addView(newsItemVideo);
            }
        }

        onRowBuilt(position, tag.containerLayout);

        return convertView;
    }

    /**
     * 获取到item对应的view后的回调，子类可以对其进行进一步的定制
     */
    public void onRowBuilt(int position, ViewGroup row) {

    }

    public abstract void bindItemPrimary(Data data, VideoNewsItem newsItemVideo);

    public abstract void bindItemSecondary(Data data, VideoNewsItem newsItemVideo);

    private class ItemRowTag {
        LinearLayout rowLayout;
        FrameLayout containerLayout;
    }
}
