/*
 * Pager adapter over a list of BaseItems that loops when it holds more than one item. In that case
 * it reports Integer.MAX_VALUE pages and maps each page position to an item by taking it modulo
 * the item count. Each page is a ViewHolder obtained for the item's type and tagged on its view
 * under a fixed id. isViewFromObject and destroyItem find page views by that tag.
 */
package com.tencent.dslist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.dslistframework.R;

import java.util.ArrayList;
import java.util.List;

public class SlidePageAdapter extends PagerAdapter {

    protected final Context context;
    protected final List<BaseItem> items = new ArrayList<>();

    public SlidePageAdapter(final Context context, final List<BaseItem> items) {
        this.context = context;
        // The items are copied into the adapter's own list, so later changes to the caller's list
        // are not seen.
        if (items != null) {
            this.items.addAll(items);
        }
    }

    public SlidePageAdapter(final Context context) {
        this(context, new ArrayList<BaseItem>());
    }

    public BaseItem getItem(final int position) {
        return position >= 0 && position < items.size() ? items.get(position) : null;
    }

    @Override
    public int getCount() {
        final int count = getItemCount();
        // Zero or one item gives the real count, so a single page does not loop.
        return count > 1 ? Integer.MAX_VALUE : count;
    }

    public int getItemCount() {
        return items.size();
    }

    @Override
    public boolean isViewFromObject(final View view, final Object o) {
        return o != null && view != null && o.equals(view.getTag(R.id._slide_page_view_holder_tag_));
    }

    @Override
    public Object instantiateItem(final ViewGroup container, final int position) {
        // With 3 items, position 4 maps to item 1.
        final BaseItem item = getItem(position % getItemCount());
        ViewHolder holder = null;
        if (item != null) {
            holder = ViewHolder.obtain(context, null, container, item.getItemType(), position, R.id._slide_page_view_holder_tag_);
            container.addView(holder.getRootView());
            // Binds with the looping position and page count, not the item index.
            item.bindView(holder, position, getCount(), false);
        }
        // Returns null when no item exists for the position.
        return holder;
    }

    @Override
    public void destroyItem(final ViewGroup container, final int position, final Object object) {
        final int count = container.getChildCount();
        // Removes only the first child whose tag matches the holder.
        for (int i = 0; i < count; ++i) {
            final View child = container.getChildAt(i);
            if (isViewFromObject(child, object)) {
                container.removeView(child);
                break;
            }
        }
    }

}
