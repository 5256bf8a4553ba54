/*
 * Adapts a list of items to ViewPager pages and reuses page views by view type. In circular mode
 * getCount reports a very large range, and toItemIndex wraps each pager position onto the item
 * list with modulo. instantiateItem takes a pooled view for the item's view type, or inflates one
 * through ViewHolder.obtain. It tags the root view with the holder, the view type and the
 * position, and returns the holder as the page object. destroyItem finds the child whose holder
 * tag matches that object, detaches it and offers it back to the pool for its view type, ready for
 * the next instantiateItem.
 */
package com.tencent.dslist;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.tencent.dslistframework.R;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.Queue;

/**
 * 滑动页适配器，ViewPager使用
 */
public class SlidePageAdapterEx<T extends Item> extends PagerAdapter {

    /**
     * When false, getCount reports exactly the item count; otherwise it reports a large repeated
     * range.
     */
    private final Context context;
    private final boolean circular;

    /**
     * The adapter keeps its own list and copies the caller's items into it, so later changes to
     * the caller's list only take effect through setItems.
     */
    private final List<T> items = new ArrayList<>();
    /**
     * One FIFO queue per view type, indexed directly by item.getViewType(); the number of queues
     * is fixed by the constructor's viewTypeCount.
     */
    private final List<Queue<View>> viewPools = new ArrayList<>();

    /**
     * The holder tag is how isViewFromObject and destroyItem match a page view to the ViewHolder
     * that instantiateItem returned.
     */
    private final static int holderTagKey = R.id._slide_page_view_holder_tag_;
    private final static int viewTypeTagKey = R.id._item_view_type_tag_;
    private final static int positionTagKey = R.id._item_position_tag_;

    public SlidePageAdapterEx(Context context, List<T> items, int viewTypeCount, boolean circular) {
        this.context = context;
        if (items != null) {
            this.items.addAll(items);
        }

        viewPools.clear();
        // A viewTypeCount of zero or less creates no pools, so no view type is valid and every
        // page inflates a fresh view.
        for (int i=0; i<viewTypeCount; i++){
            viewPools.add(new LinkedList<View>());
        }

        this.circular = circular;
    }

    public SlidePageAdapterEx(Context context, List<T> items, int viewTypeCount) {
        this(context, items, viewTypeCount, false);
    }

    public void setItems(List<T> items){
        this.items.clear();
        if (items != null) {
            this.items.addAll(items);
        }
        notifyDataSetChanged();
    }

    private T getItemOrNull(int itemIndex){
        if (itemIndex >= 0 && itemIndex < items.size()){
            return items.get(itemIndex);
        }
        return null;
    }

    public T getItem(int position){
        return getItemOrNull(toItemIndex(position));
    }

    /**
     * Returns 0 in circular mode as well.
     */
    public int getStartPosition(){
        return 0;
    }

    public int getItemCount(){
        return items.size();
    }

    /**
     * 预期位置转换成Item索引
     */
    public int toItemIndex(int position){
        int itemIndex = -1;
        int count = getItemCount();
        if (count > 0) {
            // For example, 3 items and position 7 give index 1. An empty list gives -1, and a
            // negative position gives a negative index; getItemOrNull turns both into null.
            itemIndex = position % count;
        }
        return itemIndex;
    }

    @Override
    public int getCount() {
        int count = 0;
        if (!circular){
            count = getItemCount();
        }
        else {
            int itemCount = getItemCount();
            if (itemCount > 0) {
                // Rounds the range down to a multiple of itemCount so it never exceeds
                // Integer.MAX_VALUE and ends on a full cycle, e.g. 3 items give 3 * 715827882 =
                // 2147483646.
                count = itemCount * (Integer.MAX_VALUE / itemCount);
            }
        }
        return count;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        if (object != null && view != null) {
            return object.equals(view.getTag(holderTagKey));
        }
        return false;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position){
        ViewHolder holder = null;
        int itemIndex = toItemIndex(position);
        T item = getItemOrNull(itemIndex);
        if (item != null) {
            View recycledView = obtainRecycledView(item);
            holder = ViewHolder.obtain(this.context, recycledView, container, item.getItemType(), position, holderTagKey);
            // A null holder means the pooled view carried no holder under holderTagKey, so the
            // view is offered back to the pool and no page is added.
            if (holder == null){
                recycleView(recycledView);
            }
            else {
                // The last argument tells bindView whether it is filling a reused view or a newly
                // inflated one.
                item.bindView(holder, itemIndex, getItemCount(), recycledView != null);
                View rootView = holder.getRootView();
                // recycleView reads this tag to choose the pool, so views without it are never
                // pooled.
                rootView.setTag(viewTypeTagKey, item.getViewType());
                rootView.setTag(positionTagKey, position);
                container.addView(rootView);
            }
        }
        // Null when the position maps to no item; isViewFromObject then matches no view.
        return holder;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View resultView = null;
        for (int i=0 ; i<container.getChildCount(); i++){
            View itemView = container.getChildAt(i);
            if (isViewFromObject(itemView, object)){
                resultView = itemView;
                break;
            }
        }
        if (resultView != null){
            container.removeView(resultView);
            // The view is removed from the container before pooling, so it has no parent when
            // instantiateItem adds it again.
            recycleView(resultView);
        }
    }

    private View obtainRecycledView(T item){
        View recycledView = null;
        if (item != null) {
            int viewType = item.getViewType();
            if (isValidViewType(viewType)) {
                Queue<View> pool = viewPools.get(viewType);
                recycledView = pool.poll();
            }
        }

        return recycledView;
    }

    private void recycleView(View recycledView){
        if (recycledView != null) {
            Object viewTypeTag = recycledView.getTag(viewTypeTagKey);
            // Views whose type tag is missing or not an Integer are dropped instead of pooled.
            if (viewTypeTag instanceof Integer) {
                int viewType = (Integer) viewTypeTag;
                if (isValidViewType(viewType)) {
                    Queue<View> pool = viewPools.get(viewType);
                    pool.offer(recycledView);
                }
            }
        }
    }

    private boolean isValidViewType(int viewType){
        return viewType >= 0 && viewType < viewPools.size();
    }
}
