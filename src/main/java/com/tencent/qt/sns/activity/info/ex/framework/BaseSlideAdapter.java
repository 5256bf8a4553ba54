/*
 * Pager adapter that shows a list of BaseInfoItem objects as an endlessly scrolling carousel. With
 * two or more items it reports Integer.MAX_VALUE pages and maps each page to an item by modulo;
 * with zero or one it reports the real count, so a single item does not loop. Each page's view
 * comes from the item's slide layout and is bound through bindSecondaryView, and pages are matched
 * to views by comparing the returned holder with the view's tag.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.sns.activity.info.ex.framework.util.AutoScrollPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class BaseSlideAdapter extends AutoScrollPagerAdapter {

    private static final String logTag = String.format("%s|BaseSlideAdapter", "info");

    private Context context;
    private List<BaseInfoItem> items;

    public BaseSlideAdapter(Context context) {
        this.context = context;
        items = new ArrayList<BaseInfoItem>();
    }

    @Override
    public int getRealCount() {
        return items.size();
    }

    public BaseInfoItem getItemAt(int index) {
        if (index < 0 || index >= items.size()) {
            return null;
        }

        return items.get(index);
    }

    public boolean hasNoItems() {
        return items.isEmpty();
    }

    public void setItems(List<BaseInfoItem> items) {
        this.items.clear();
        if (!CollectionUtils.isEmpty(items)) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // destroyItem relies on this match; a view whose tag does not equal the holder is never
        // removed.
        return object != null && view != null && object.equals(view.getTag());
    }

    @Override
    public int getCount() {
        int count = getRealCount();
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder holder = null;
        // Reduces the virtual page index to a real item index: page 5 with 2 items gives item 1.
        BaseInfoItem item = getItemAt(position % getRealCount());
        if (item != null) {
            holder = ViewHolder.obtainDefault(context, null, container, item.getMetaCategory(), position);
            container.addView(holder.getItemView());
            TLog.log(logTag, String.format("[instantiateItem] position=%s, view=%s", position, holder.getItemView()));
            // Receives the virtual position and, when looping, Integer.MAX_VALUE as count, not the
            // real index and size.
            item.bindSecondaryView(holder, position, getCount(), false);
        }
        // Null when no item exists, and then no view has been added for the page.
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object child) {
        int count = container.getChildCount();
        // Removes only the first child matching the page's holder, then stops.
        for (int i = 0; i < count; ++i) {
            View view = container.getChildAt(i);
            if (isViewFromObject(view, child)) {
                TLog.log(logTag, String.format("[destroyItem] position=%s, view=%s", position, view));
                container.removeView(view);
                break;
            }
        }
    }
}
