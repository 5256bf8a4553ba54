/*
 * Lays out child labels left to right and wraps to a new line when the next label would pass the
 * padded width, with an optional cap on the number of lines. Measuring decides which children are
 * shown: it fills the visible-label list and tags each label with its column index, and
 * fitMoreView may swap trailing labels for a more view. Layout then reads that list and those
 * tags, first collecting each line's height and then placing children with per-line vertical
 * gravity, so it relies on a preceding measure pass. Any registered listeners are notified after
 * every layout.
 */
package com.tencent.uicomponent;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class HorizontalLabelLayout extends ViewGroup {
    /**
     * Tag key under which measuring stores each shown label's 0-based column within its line;
     * layout adds horizontal spacing only for children that carry this tag.
     */
    private static final int columnIndexTagKey = R.id.horizontallabel_column_index;

    private int verticalSpacing;
    private int horizontalSpacing;
    /**
     * Maximum number of lines; any value below 1, including the default -1, means no limit.
     */
    private int maxLine = -1;
    /**
     * Tallest child height, margins included, for each line. It is sized to the child count
     * because there can be no more lines than children, and it is reused between layouts.
     */
    private int[] lineHeights;
    /**
     * Optional view that fitMoreView puts after the shown labels in place of trailing ones.
     */
    private View moreView;

    /**
     * Children chosen by the latest measure pass, in order; only these get real bounds in
     * onLayout.
     */
    private List<View> visibleLabels = new ArrayList<>();

    private List<OnHorizontalLabelChangeListener> listeners;


    @Override
    protected LayoutParams generateDefaultLayoutParams() {
        return createDefaultLayoutParams();
    }

    @Override
    public LayoutParams generateLayoutParams(AttributeSet attrs) {
        return createLayoutParams(attrs);
    }

    public HorizontalLabelLayout(Context context) {
        super(context);
        readAttributes(context, null);
    }

    public HorizontalLabelLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs);
    }

    public HorizontalLabelLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
        readAttributes(context, attrs);
    }

    private void readAttributes(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.HorizontalLabel);
            // getDimension returns a float pixel value, and the cast truncates it, so 7.8px
            // becomes 7.
            horizontalSpacing = (int) array.getDimension(R.styleable.HorizontalLabel_horizontalSpacing, 0);
            verticalSpacing = (int) array.getDimension(R.styleable.HorizontalLabel_verticalSpacing, 0);
            maxLine = array.getInt(R.styleable.HorizontalLabel_maxLine, -1);
            array.recycle();
        }
    }

    /**
     * Read by the next measure pass; values below 1 remove the line limit.
     */
    public void setMaxLine(int maxLine) {
        this.maxLine = maxLine;
    }


    public void setVerticalSpacing(int spacing) {
        this.verticalSpacing = spacing;
    }

    public int getVerticalSpacing() {
        return verticalSpacing;
    }

    public int getHorizontalSpacing() {
        return horizontalSpacing;
    }

    public void setHorizontalSpacing(int horizontalSpacing) {
        this.horizontalSpacing = horizontalSpacing;
    }


    /**
     * Returns the live list, which each measure pass clears and refills.
     */
    public List<View> getVisibleLabels() {
        return visibleLabels;
    }

    public FrameLayout.LayoutParams createLayoutParams(AttributeSet attrs) {
        return new FrameLayout.LayoutParams(getContext(), attrs);
    }

    @Override
    protected LayoutParams generateLayoutParams(LayoutParams lp) {
        // Keeps margins when the incoming params have them, since measuring and layout cast every
        // child's params to MarginLayoutParams.
        if (lp instanceof MarginLayoutParams) {
            return new FrameLayout.LayoutParams((MarginLayoutParams) lp);
        }
        return new FrameLayout.LayoutParams(lp);
    }

    protected FrameLayout.LayoutParams createDefaultLayoutParams() {
        // Children added without params wrap their content and are centered vertically within
        // their line.
        return new FrameLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL);
    }

    @Override
    protected boolean checkLayoutParams(LayoutParams p) {
        // Rejecting other params types makes the framework convert them through
        // generateLayoutParams, so children end up with FrameLayout params that carry margins and
        // gravity.
        return super.checkLayoutParams(p) && p instanceof FrameLayout.LayoutParams;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Rebuilt from scratch on each pass, so children cut by the line limit last time are
        // considered again.
        visibleLabels.clear();
        int widthSize;
        int heightSize;
        int childCount = getChildCount();
        int heightPadding = getPaddingTop() + getPaddingBottom();
        int widthPadding = getPaddingLeft() + getPaddingRight();
        widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int maxWidth = widthSize - widthPadding;
        // start is the running x offset in the current line, including the spacing after its last
        // label; maxLineWidth is the widest finished line.
        int start = 0;
        int maxLineWidth = 0;
        int lineHeight = 0;
        int allWidth = 0;
        int allHeight = 0;
        // Spacing above the current line: 0 for the first line and the vertical spacing for each
        // later one, folded into that line's height.
        int paddingTop = 0;

        int column = 0;
        int line = 0;

        for (int i = 0; i < childCount; i++) {
            View child = getChildAt(i);
            MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            if (child.getVisibility() != GONE) {
                measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                int width = child.getMeasuredWidth();
                int height = child.getMeasuredHeight();

                width = width + lp.leftMargin + lp.rightMargin;
                height = height + lp.topMargin + lp.bottomMargin;

                // A label that overflows only by its right margin stays on the line with that
                // margin dropped. For example, with max width 100, start 60 and width 45 with a
                // right margin of 10, 105 exceeds 100 but 95 fits, so the label stays with width
                // 35.
                if (start + width > maxWidth && start + width - lp.rightMargin <= maxWidth) {
                    width = width - lp.rightMargin;
                    column++;
                } else if (start + width > maxWidth && start > 0) {
                    line++;
                    // line is 0-based, so line + 1 counts the lines including the new one. With
                    // maxLine 2, the second wrap gives 3 > 2 and stops, leaving this child and all
                    // later ones out of the visible list.
                    if (isOverMaxLine(line + 1)) {
                        break;
                    }

                    maxLineWidth = Math.max(maxLineWidth, start);
                    column = 0;
                    start = 0;
                    allHeight += lineHeight;
                    lineHeight = 0;
                    paddingTop = getVerticalSpacing();
                } else if (i != 0) {
                    column++;
                }

                // Spacing is added after every label, so start and maxLineWidth include one
                // trailing spacing.
                start = start + width + getHorizontalSpacing();
                lineHeight = Math.max(lineHeight, height + paddingTop);
                child.setTag(columnIndexTagKey, column);
                visibleLabels.add(child);

            }
        }
        // start still holds the last line's width here; fitMoreView may change it when labels give
        // way to the more view.
        allWidth += fitMoreView(widthMeasureSpec, heightMeasureSpec, start, maxWidth);

        widthSize = Math.max(maxLineWidth, allWidth) + widthPadding;
        // allHeight covers the finished lines and lineHeight the last one, and each line after the
        // first already includes its vertical spacing.
        heightSize = Math.max(allHeight + lineHeight + heightPadding, getSuggestedMinimumHeight());
        setMeasuredDimension(
                resolveSize(Math.max(widthSize, getSuggestedMinimumWidth()), widthMeasureSpec),
                resolveSize(heightSize, heightMeasureSpec));
    }

    /**
     * Returns the width of the last line after trying to end the shown labels with the more view.
     * Working back from the last visible label, it computes the width that results if that label
     * is replaced: current width minus the label's width plus the more view's width, less one
     * spacing when the label is not first in its line. For example, labels 40 wide with spacing 5
     * give a width of 90, and replacing the second with a 30-wide more view gives 90 - 40 + 30 - 5
     * = 75, which is under 100, so the swap happens.
     */
    private int fitMoreView(int widthMeasureSpec, int heightMeasureSpec, int currentLineWidth, int maxWidth) {
        int currentWidth = currentLineWidth;
        if (moreView != null) {
            // Nothing happens when no label is shown or when the more view was already placed as
            // an ordinary child.
            if (moreView.getVisibility() != GONE && !visibleLabels.isEmpty() && !visibleLabels.contains(moreView)) {

                measureChildWithMargins(moreView, widthMeasureSpec, 0, heightMeasureSpec, 0);
                MarginLayoutParams mLp = (MarginLayoutParams) moreView.getLayoutParams();
                int mWidth = moreView.getMeasuredWidth() + mLp.leftMargin + mLp.rightMargin;

                boolean finished = false;
                for (int j = visibleLabels.size() - 1; !finished && j >= 0; j--) {
                    View child = visibleLabels.get(j);
                    MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
                    measureChildWithMargins(child, widthMeasureSpec, 0, heightMeasureSpec, 0);
                    int childW = child.getMeasuredWidth();
                    int childS = childW + lp.leftMargin + lp.rightMargin;
                    int newWidth = currentWidth - childS + mWidth;
                    int i = (Integer) child.getTag(columnIndexTagKey);
                    if (i != 0) {
                        newWidth -= getHorizontalSpacing();
                    }

                    // As in measuring, overflowing only by the more view's right margin still
                    // counts as fitting, with that margin dropped.
                    if (newWidth > maxWidth && newWidth - mLp.rightMargin <= maxWidth) {
                        newWidth -= mLp.rightMargin;
                        visibleLabels.remove(child);
                        moreView.setTag(columnIndexTagKey, child.getTag(columnIndexTagKey));
                        visibleLabels.add(moreView);
                        currentWidth = newWidth;
                        finished = true;
                    } else if (newWidth < maxWidth) {
                        visibleLabels.remove(child);
                        moreView.setTag(columnIndexTagKey, child.getTag(columnIndexTagKey));
                        visibleLabels.add(moreView);
                        currentWidth = newWidth;
                        finished = true;
                    } else if (newWidth == mWidth) {
                        moreView.setTag(columnIndexTagKey, 0);
                        visibleLabels.add(moreView);
                        currentWidth = newWidth;
                        finished = true;
                    } else {
                        // Drops the label and tries the one before it, with the line narrower by
                        // the dropped label's width.
                        visibleLabels.remove(child);
                        currentWidth -= childS;
                    }
                }
            }
        }
        return currentWidth;
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        final int count = getChildCount();

        int start = 0;
        int line = 0;
        int lineAverage = 0;
        int allHeight = 0;
        int maxWidth = r - l;
        int widthNoPadding = maxWidth - getPaddingLeft() - getPaddingRight();
        int lineWidth = 0;
        int lineHeight = 0;
        int paddingTop = 0;
        int availableWidth;
        int availableHeight;

        // Allocates the array when it is missing or shorter than the child count; otherwise zeroes
        // the old entries.
        if ((lineHeights == null && count > 0) ||
                (lineHeights != null && lineHeights.length < count)) {
            lineHeights = new int[count];
        } else if (lineHeights != null) {
            for (int i = 0; i < lineHeights.length; i++) {
                lineHeights[i] = 0;
            }
        }
        // first pass: collect the height of every line
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();
            // Repeats the wrapping rules of onMeasure over the labels that measuring kept,
            // recording the tallest child of each line.
            if (child.getVisibility() != GONE && isLabelVisible(child)) {

                availableWidth = child.getMeasuredWidth();
                availableHeight = child.getMeasuredHeight();
                int availableWidth2 = availableWidth + lp.leftMargin + lp.rightMargin;
                int availableHeight2 = availableHeight + lp.topMargin + lp.bottomMargin;

                if (lineWidth + availableWidth2 > widthNoPadding
                        && lineWidth + availableWidth2 - lp.rightMargin <= widthNoPadding) {
                    availableWidth2 = availableWidth2 - lp.rightMargin;
                } else if (lineWidth + availableWidth2 > widthNoPadding && lineWidth > 0) {
                    lineHeights[line] = lineHeight;
                    lineWidth = 0;
                    allHeight += lineHeight;
                    line++;
                    lineHeight = 0;
                }

                lineWidth += availableWidth2;
                lineHeight = Math.max(lineHeight, availableHeight2);
                if (child.getTag(columnIndexTagKey) != null) {
                    lineWidth += getHorizontalSpacing();
                }
            }
            // The last line never wraps, so its height is stored after the final child.
            if (i == count - 1) {
                if (line < lineHeights.length) {
                    lineHeights[line] = lineHeight;
                }
            }
        }

        // second pass: position the children
        line = 0;
        allHeight = 0;
        for (int i = 0; i < count; i++) {
            final View child = getChildAt(i);
            // Children outside the visible list get empty bounds at the origin, so nothing of them
            // shows.
            if (!isLabelVisible(child)) {
                child.layout(0, 0, 0, 0);
                continue;
            }
            final MarginLayoutParams lp = (MarginLayoutParams) child.getLayoutParams();

            if (child.getVisibility() != GONE) {
                int childWidth = child.getMeasuredWidth();
                int childHeight = child.getMeasuredHeight();
                availableWidth = childWidth + lp.leftMargin + lp.rightMargin;
                availableHeight = childHeight + lp.topMargin + lp.bottomMargin;

                if (start + availableWidth > widthNoPadding
                        && start + availableWidth - lp.rightMargin <= widthNoPadding) {
                    availableWidth = availableWidth - lp.rightMargin;
                } else if (start + availableWidth > widthNoPadding && start > 0) {
                    line++;
                    allHeight += lineAverage;
                    start = 0;
                    lineAverage = 0;
                    paddingTop = getVerticalSpacing();
                    if (line > 1) {
                        allHeight += paddingTop;
                    }
                }

                // left is taken before this child's spacing and width are added, so each label
                // sits at the sum of the earlier widths plus one spacing per earlier tagged label.
                int left = getPaddingLeft() + start + lp.leftMargin;
                int top = getPaddingTop() + allHeight + lp.topMargin + paddingTop;

                if (child.getTag(columnIndexTagKey) != null) {
                    start += getHorizontalSpacing();
                }

                start = start + availableWidth;
                lineAverage = Math.max(lineAverage, availableHeight);
                if (lp instanceof FrameLayout.LayoutParams) {
                    if (line < lineHeights.length) {
                        int lineAheight = lineHeights[line];
                        final int gravity = ((FrameLayout.LayoutParams) lp).gravity;
                        int gravity_use = gravity;

                        // A gravity of -1, the FrameLayout default, counts as center vertical.
                        // Other values keep only their vertical bits, so a purely horizontal
                        // gravity matches no case and the child stays at the top.
                        switch (gravity_use == -1 ? Gravity.CENTER_VERTICAL : gravity_use
                                & Gravity.VERTICAL_GRAVITY_MASK) {
                            case Gravity.CENTER_VERTICAL:
                                // Centers the child within the line height from the first pass;
                                // with a 40px line and a 20px child including margins, it moves
                                // down 10px.
                                top = top + (lineAheight - availableHeight) / 2;
                                break;
                            case Gravity.BOTTOM:
                                top = top + (lineAheight - availableHeight);
                                break;
                            case Gravity.TOP:
                                break;
                        }
                    }
                }

                child.layout(left, top, left + childWidth, top + childHeight);
            }
        }

        // Listeners are told about every layout pass, whether or not the shown labels changed.
        notifyListeners();
    }

    /**
     * 对象改变，通知监听者
     */
    private void notifyListeners() {
        if (listeners != null) {
            for (OnHorizontalLabelChangeListener listener : listeners) {
                listener.onLabelsChanged();
            }
        }
    }

    private boolean isLabelVisible(View child) {
        return visibleLabels.contains(child);
    }

    private boolean isOverMaxLine(int currentline) {
        if (maxLine < 1) {
            return false;
        }
        return currentline > maxLine;
    }

    @Override
    public void removeAllViews() {
        // Clears the shown list as well, so it holds no removed views before the next measure.
        visibleLabels.clear();
        super.removeAllViews();
    }

    public interface OnHorizontalLabelChangeListener {
        void onLabelsChanged();
    }
}
