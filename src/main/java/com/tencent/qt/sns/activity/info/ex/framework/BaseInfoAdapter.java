/*
 * A list adapter that keeps its own list of BaseInfoItem objects and lets each item supply its
 * layout, its view type and the binding of its data into a ViewHolder. getView obtains a holder
 * through the item's layout id, then bindItem hands the holder to the item with its position and
 * the total count. Every lookup goes through getItemAt, which attaches the adapter's context to
 * the item and reports the access to an optional listener, so one getView call reports the same
 * position at least twice.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.tencent.qt.alg.util.CollectionUtils;

import java.util.ArrayList;
import java.util.List;

public class BaseInfoAdapter extends BaseAdapter {

    /**
     * Fired on every in-range getItemAt call, including the internal lookups made for view types,
     * holders and binding.
     */
    public interface InfoAdapterListener {
        public void onItemAccessed(BaseInfoItem item, int position);
    }

    protected final Context context;
    /**
     * Returned as is by getViewTypeCount; item view types must lie in 0 to this value minus one,
     * as BaseAdapter requires.
     */
    protected final int viewTypeCount;
    protected final List<BaseInfoItem> items;
    private InfoAdapterListener listener;

    public BaseInfoAdapter(Context context, int viewTypeCount) {
        this.context = context;
        this.items = new ArrayList<BaseInfoItem>();
        this.viewTypeCount = viewTypeCount;
    }

    /* 在adapter中添加viewtype标识加以区分 */
    @Override
    public int getItemViewType(int position) {
        BaseInfoItem item = getItemAt(position);
        if (null != item) {
            return item.getViewType();
        }
        // Out-of-range positions fall back to view type 0.
        return 0;
    }

    @Override
    public int getViewTypeCount() {
        return viewTypeCount;
    }


    public int getCount() {
        return items.size();
    }

    public BaseInfoItem getItemAt(int position) {
        // Positions outside 0 to size-1 return null without calling the listener.
        if (position < 0 || position >= items.size()) {
            return null;
        }

        BaseInfoItem item = items.get(position);
        attachContext(item);

        if (null != listener) {
            listener.onItemAccessed(item, position);
        }

        return item;
    }

    @Override
    public Object getItem(int position) {
        return getItemAt(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = obtainHolder(position, convertView, parent);
        if (null != holder) {
            bindItem(holder, getItemAt(position), position, convertView != null);
            // Falls back to an empty View when the holder has no item view, so getView never
            // returns null.
            return null != holder.getItemView() ? holder.getItemView() : new View(context);
        }
        return new View(context);
    }

    public void removeItems(List<Integer> positions) {
        // Calls made off the main thread are ignored: nothing is removed and no change is
        // notified.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            // Positions refer to the list as it was before any removal, so [1, 2] on A,B,C,D
            // removes B and C. Out-of-range positions are ignored.
            List<BaseInfoItem> kept = new ArrayList<BaseInfoItem>();
            for (int i = 0; i < items.size(); i++) {
                // Each check scans positions linearly, so the cost grows with items times
                // positions.
                if (!positions.contains(i)) {
                    kept.add(items.get(i));
                }
            }
            // Rebuilding in place keeps the same list object, so a list obtained from getItems
            // sees the change.
            items.clear();
            items.addAll(kept);
            notifyDataSetChanged();
        }
    }

    public void bindItem(ViewHolder holder, BaseInfoItem item, int position, boolean recycled) {
        if (null != item) {
            // recycled mirrors whether getView received a non-null convertView.
            item.bindView(holder, position, getCount(), recycled);
        }
    }

    private ViewHolder obtainHolder(int position, View convertView, ViewGroup parent) {
        BaseInfoItem item = getItemAt(position);
        // Looks the item up through getItemAt again, which fires the listener once more for the
        // same position.
        return ViewHolder.obtainDefault(context, convertView, parent, item.getLayoutId(), position);
    }

    public void setItems(List<BaseInfoItem> items) {
        this.items.clear();
        // A null or empty list clears the adapter and still notifies, unlike addItems.
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    public void addItems(List<BaseInfoItem> items) {
        // Null or empty input is a no-op with no notification.
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
            notifyDataSetChanged();
        }
    }

    public List<BaseInfoItem> getItems() {
        // Returns the live backing list; changes made through it need a manual
        // notifyDataSetChanged.
        return items;
    }

    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }

    private void attachContext(BaseInfoItem item) {
        // The item keeps this context after it has been accessed once.
        item.setContext(context);
    }

    public void setListener(InfoAdapterListener listener) {
        this.listener = listener;
    }
}
