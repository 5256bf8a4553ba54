/*
 * Creates views only for items that overlap the visible span, placing each at its running row
 * offset minus currentX. Widths are measured once and cached. maxX, the scroll limit, becomes
 * known only when a layout walks past the last item, and stays Integer.MAX_VALUE until then.
 * Drags, flings and smooth scrolls only move currentX and request a layout; while the OverScroller
 * runs, onLayout asks for another layout every animation frame.
 */
package com.tencent.component.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A list that lays its items out in one row and scrolls sideways. Items keep the width they
 * measure to and fill the list's height. Views that scroll out are kept and reused for items of
 * the same view type.
 */
public class HorizontalListView extends AdapterView<ListAdapter> {

    public enum ScrollState {
        SCROLL_STATE_IDLE,
        SCROLL_STATE_TOUCH_SCROLL,
        SCROLL_STATE_FLING
    }

    public interface OnScrollStateChangedListener {
        void onScrollStateChanged(ScrollState scrollState);
    }

    private ListAdapter adapter;
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;
    /** Scroll offset in pixels of the row's left edge. */
    protected int currentX;
    /**
     * Largest allowed currentX; Integer.MAX_VALUE means no layout has reached the end of the row
     * yet.
     */
    private int maxX = Integer.MAX_VALUE;
    /**
     * Adapter positions of the first and last attached child, or -1 when none are attached.
     */
    private int firstVisible = -1;
    private int lastVisible = -1;
    private int selection = INVALID_POSITION;
    /**
     * Measured width per position, with -1 for not yet measured; the list grows on demand in
     * widthOf.
     */
    private final List<Integer> itemWidths = new ArrayList<>();
    /**
     * Spare views keyed by adapter view type; obtainView takes from the end of each list.
     */
    private final Map<Integer, List<View>> recycled = new HashMap<>();
    private ScrollState scrollState = ScrollState.SCROLL_STATE_IDLE;
    private int dividerWidth;
    private OnScrollStateChangedListener scrollStateListener;

    private final DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            // A data change drops the attached views and cached widths but keeps currentX and the
            // pooled views, so the list stays where it was scrolled.
            removeAllViewsInLayout();
            itemWidths.clear();
            maxX = Integer.MAX_VALUE;
            requestLayout();
        }

        @Override
        public void onInvalidated() {
            // An invalidated data set is handled like a new adapter: everything starts over,
            // including the scroll place.
            reset();
        }
    };

    public HorizontalListView(Context context) {
        this(context, null);
    }

    public HorizontalListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureListener());
        setClickable(true);
    }

    /** Space in pixels between neighbouring items. */
    public void setDividerWidth(int width) {
        dividerWidth = Math.max(0, width);
        requestLayout();
    }

    public void setOnScrollStateChangedListener(OnScrollStateChangedListener listener) {
        scrollStateListener = listener;
    }

    @Override
    public ListAdapter getAdapter() {
        return adapter;
    }

    @Override
    public void setAdapter(ListAdapter newAdapter) {
        if (adapter != null) {
            adapter.unregisterDataSetObserver(observer);
        }
        adapter = newAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(observer);
        }
        reset();
    }

    private void reset() {
        removeAllViewsInLayout();
        recycled.clear();
        itemWidths.clear();
        currentX = 0;
        maxX = Integer.MAX_VALUE;
        firstVisible = -1;
        lastVisible = -1;
        scroller.forceFinished(true);
        requestLayout();
    }

    @Override
    public View getSelectedView() {
        return getChildForPosition(selection);
    }

    @Override
    public void setSelection(int position) {
        selection = position;
        // The position is stored even when it is out of range, but then no scroll happens.
        if (adapter == null || position < 0 || position >= adapter.getCount()) {
            return;
        }
        // The target is the sum of widths and dividers before the item: widths 100 and 120 with a
        // 10 px divider put item 2 at 230. Measuring here may create and pool views.
        int x = 0;
        for (int i = 0; i < position; i++) {
            x += widthOf(i) + dividerWidth;
        }
        scrollTo(x);
    }

    @Override
    public int getFirstVisiblePosition() {
        return firstVisible;
    }

    @Override
    public int getLastVisiblePosition() {
        return lastVisible;
    }

    /**
     * Scrolls smoothly so the row's left edge is x pixels in (kept within the row).
     */
    public void scrollTo(int x) {
        scroller.forceFinished(true);
        // Clamped to 0..maxX. While maxX is unknown only the 0 bound applies, and onLayout pulls
        // currentX back once the end is found.
        int target = Math.max(0, Math.min(x, maxX));
        scroller.startScroll(currentX, 0, target - currentX, 0);
        // A programmatic scroll is reported as FLING, and onLayout turns it IDLE when the scroller
        // finishes.
        setScrollState(ScrollState.SCROLL_STATE_FLING);
        requestLayout();
    }

    private View getChildForPosition(int position) {
        if (position < firstVisible || position > lastVisible) {
            return null;
        }
        return getChildAt(position - firstVisible);
    }

    // ------------------------------------------------------------ layout

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        // With a wrap_content or at-most height, the list takes the first item's height plus
        // padding, capped by the at-most size; the view measured for this goes straight to the
        // pool.
        if (heightMode != MeasureSpec.EXACTLY && adapter != null && adapter.getCount() > 0) {
            View first = obtainView(0);
            measureItem(first, heightMeasureSpec);
            int height = first.getMeasuredHeight() + getPaddingTop() + getPaddingBottom();
            if (heightMode == MeasureSpec.AT_MOST) {
                height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
            }
            recycle(0, first);
            setMeasuredDimension(getMeasuredWidth(), height);
        }
    }

    private void measureItem(View child, int heightSpec) {
        LayoutParams params = child.getLayoutParams();
        if (params == null) {
            params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
            child.setLayoutParams(params);
        }
        // Items with a fixed positive width get exactly that width; the others measure to their
        // content with no width limit.
        int widthSpec = params.width > 0
                ? MeasureSpec.makeMeasureSpec(params.width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        // Height comes from the given spec minus vertical padding, so match_parent items fill the
        // inner height.
        int childHeightSpec = ViewGroup.getChildMeasureSpec(heightSpec,
                getPaddingTop() + getPaddingBottom(), params.height);
        child.measure(widthSpec, childHeightSpec);
    }

    private int itemHeightSpec() {
        int height = getHeight() - getPaddingTop() - getPaddingBottom();
        return MeasureSpec.makeMeasureSpec(Math.max(height, 0), MeasureSpec.EXACTLY);
    }

    /** Width of an item, measuring it once. */
    private int widthOf(int position) {
        // Pads the cache with -1 up to the position, so the get and set below are in range.
        while (itemWidths.size() <= position) {
            itemWidths.add(-1);
        }
        int width = itemWidths.get(position);
        if (width < 0) {
            View view = obtainView(position);
            measureItem(view, itemHeightSpec());
            width = view.getMeasuredWidth();
            itemWidths.set(position, width);
            recycle(position, view);
        }
        return width;
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        if (adapter == null) {
            return;
        }
        // Advances a running scroll or fling to the present frame; it returns false once the
        // scroller has finished.
        if (scroller.computeScrollOffset()) {
            currentX = scroller.getCurrX();
        }
        if (currentX < 0) {
            currentX = 0;
            scroller.forceFinished(true);
        }
        // Puts the views of the present row back before laying it out again.
        for (int i = getChildCount() - 1; i >= 0; i--) {
            View child = getChildAt(i);
            // Child i held position firstVisible + i in the last pass, and that position picks the
            // pool the view returns to.
            recycle(firstVisible + i, child);
        }
        removeAllViewsInLayout();

        int count = adapter.getCount();
        int viewWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int x = 0;
        firstVisible = -1;
        lastVisible = -1;
        int position = 0;
        for (; position < count; position++) {
            int width = widthOf(position);
            // An item is shown when it overlaps [currentX, currentX + viewWidth). With currentX
            // 150 and width 300, an item from 100 to 200 is shown, and one starting at 450 ends
            // the loop.
            if (x + width > currentX && x < currentX + viewWidth) {
                View child = obtainView(position);
                // addViewInLayout does not request another layout, which matters because this runs
                // inside onLayout.
                addViewInLayout(child, -1, child.getLayoutParams(), true);
                measureItem(child, itemHeightSpec());
                int childLeft = getPaddingLeft() + x - currentX;
                child.layout(childLeft, getPaddingTop(), childLeft + child.getMeasuredWidth(),
                        getPaddingTop() + child.getMeasuredHeight());
                if (firstVisible < 0) {
                    firstVisible = position;
                }
                lastVisible = position;
            } else if (x >= currentX + viewWidth) {
                // Items past the right edge are not measured yet, so maxX stays unknown while the
                // row runs on off screen.
                break;
            }
            x += width + dividerWidth;
        }
        if (position >= count) {
            // The whole row is measured: the right edge is known.
            maxX = Math.max(0, x - (count > 0 ? dividerWidth : 0) - viewWidth);
            if (currentX > maxX) {
                currentX = maxX;
                scroller.forceFinished(true);
                // Lays the row out again at the pulled-back place, pooling the views just added;
                // the second pass reaches the end with currentX equal to maxX and does not come
                // back here.
                onLayout(changed, left, top, right, bottom);
                return;
            }
        }
        if (!scroller.isFinished()) {
            // While the scroller runs, the next layout is asked for on the next animation frame
            // and moves currentX again; this chain is what draws a fling or smooth scroll.
            postOnAnimation(new Runnable() {
                @Override
                public void run() {
                    requestLayout();
                }
            });
        } else if (scrollState == ScrollState.SCROLL_STATE_FLING) {
            // A fling or smooth scroll becomes IDLE only here, once a layout finds the scroller
            // finished.
            setScrollState(ScrollState.SCROLL_STATE_IDLE);
        }
    }

    private View obtainView(int position) {
        int type = adapter.getItemViewType(position);
        View convertView = null;
        List<View> views = recycled.get(type);
        if (views != null && !views.isEmpty()) {
            convertView = views.remove(views.size() - 1);
        }
        View view = adapter.getView(position, convertView, this);
        // Views without layout params get wrap_content width and match_parent height, the same
        // default measureItem uses.
        if (view.getLayoutParams() == null) {
            view.setLayoutParams(new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
        }
        return view;
    }

    private void recycle(int position, View view) {
        // Views of positions no longer in the adapter are not pooled, and neither are negative
        // types such as IGNORE_ITEM_VIEW_TYPE.
        if (position < 0 || adapter == null || position >= adapter.getCount()) {
            return;
        }
        int type = adapter.getItemViewType(position);
        if (type < 0) {
            return;
        }
        List<View> views = recycled.get(type);
        if (views == null) {
            views = new ArrayList<>();
            recycled.put(type, views);
        }
        views.add(view);
    }

    // ------------------------------------------------------------ touch

    private void setScrollState(ScrollState state) {
        // Listeners hear only real transitions, and setting the same state again calls nothing.
        if (state != scrollState) {
            scrollState = state;
            if (scrollStateListener != null) {
                scrollStateListener.onScrollStateChanged(state);
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        gestureDetector.onTouchEvent(ev);
        // The list takes the touch stream from its children only once a drag has begun, so taps
        // still reach them.
        return scrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getActionMasked();
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL)
                && scrollState == ScrollState.SCROLL_STATE_TOUCH_SCROLL) {
            // The detector has already handled ACTION_UP, so onFling may have started the
            // scroller; in that case the release becomes FLING, otherwise IDLE.
            setScrollState(scroller.isFinished() ? ScrollState.SCROLL_STATE_IDLE : ScrollState.SCROLL_STATE_FLING);
        }
        return handled || super.onTouchEvent(event);
    }

    /** Called when a touch starts on the list; subclasses may keep the parent from taking it. */
    protected void onTouchDown() {
    }

    private int childIndexAt(float x, float y) {
        for (int i = 0; i < getChildCount(); i++) {
            View child = getChildAt(i);
            if (x >= child.getLeft() && x < child.getRight() && y >= child.getTop() && y < child.getBottom()) {
                return i;
            }
        }
        return -1;
    }

    private class GestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onDown(MotionEvent e) {
            scroller.forceFinished(true);
            onTouchDown();
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            if (getParent() != null) {
                // Once dragging starts, the parent is asked not to intercept, so an enclosing
                // scrolling view cannot take the rest of the gesture.
                getParent().requestDisallowInterceptTouchEvent(true);
            }
            setScrollState(ScrollState.SCROLL_STATE_TOUCH_SCROLL);
            // distanceX is positive for a drag to the left, which moves the row further in; the
            // result is clamped to 0..maxX.
            currentX = Math.max(0, Math.min(currentX + (int) distanceX, maxX));
            requestLayout();
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
            // Velocity is negated because a leftward fling, with negative velocity, raises
            // currentX. While maxX is unknown, the upper bound is Integer.MAX_VALUE / 2 and
            // onLayout clamps later.
            scroller.fling(currentX, 0, (int) -velocityX, 0, 0, maxX == Integer.MAX_VALUE ? Integer.MAX_VALUE / 2 : maxX, 0, 0);
            setScrollState(ScrollState.SCROLL_STATE_FLING);
            requestLayout();
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent e) {
            int index = childIndexAt(e.getX(), e.getY());
            if (index >= 0) {
                // The touched child's index plus firstVisible gives the adapter position for the
                // click listener.
                int position = firstVisible + index;
                View child = getChildAt(index);
                performItemClick(child, position, adapter.getItemId(position));
                return true;
            }
            return false;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            int index = childIndexAt(e.getX(), e.getY());
            OnItemLongClickListener listener = getOnItemLongClickListener();
            if (index >= 0 && listener != null) {
                int position = firstVisible + index;
                listener.onItemLongClick(HorizontalListView.this, getChildAt(index), position, adapter.getItemId(position));
            }
        }
    }
}
