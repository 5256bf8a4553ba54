/*
 * Draws a vertical stack of labeled horizontal bars, one equal-height row per Bar, with each bar's
 * width proportional to its share of the total of all values. Bars are matched by label:
 * addOrUpdateBar creates or updates a bar together with its drawable, while setData changes only
 * the value and requests a redraw. init seeds the three result rows with their drawables, so
 * callers usually only call setData with those labels.
 */
package com.tencent.qt.sns.activity.user.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import com.tencent.qt.sns.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 胜负条形信息
 */
public class BattleStripBartView extends View {
    protected Paint paint;
    private float textSize;
    private List<Bar> bars = new ArrayList<Bar>();

    public BattleStripBartView(Context context) {
        super(context);
        init(context, null);
    }

    public BattleStripBartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public BattleStripBartView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attr) {
        textSize = dpToPx(context, 15);
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setColor(Color.GRAY);
        paint.setTextSize(textSize);
        paint.setColor(Color.WHITE);

        addOrUpdateBar("胜利", 10, R.drawable.victory_battle_progress);
        addOrUpdateBar("平局", 100000, R.drawable.tie_battle_progress);
        addOrUpdateBar("失败", 599, R.drawable.lose_battle_progress);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int usableWidth = getWidth() - getPaddingLeft() - getPaddingRight();
        int usableHeight = getHeight() - getPaddingTop() - getPaddingBottom();

        int top = getPaddingTop();
        // Skips drawing when the content area is under 10px in either direction or no bars exist.
        // This also avoids dividing by zero below.
        if (usableWidth < 10 || usableHeight < 10 || bars == null || bars.size() < 1) {
            return;
        }

        // Integer division: 100px over 3 bars gives 33px rows, leaving the 1px remainder unused at
        // the bottom.
        int perHeight = usableHeight / bars.size();
        int iconWidth = dpToPx(getContext(), 30);
        int margin = dpToPx(getContext(), 5);
        int paddingTopBottom = dpToPx(getContext(), 4);

        for (int i = 0; i < bars.size(); i ++) {
            Bar bar = bars.get(i);
            // The left 30dp plus a 5dp margin is reserved for the label; the rest is the longest a
            // bar can be.
            int barWidth = usableWidth - iconWidth - margin;

            float x = getPaddingLeft();
            // y is the bottom of row i. With 30px rows and 15px text, textY = y - 7.5.
            float y = perHeight * (i + 1) + top;

            // text baseline is vertically centered in the row; the bar uses the row bounds
            float textY = y - (perHeight - textSize) / 2;
            canvas.drawText(bar.label, x, textY, paint);

            // Bars without a drawable show only their label; bars created by setData end up here.
            if (bar.drawable != null) {
                x += (iconWidth + margin);
                String value = bar.value + "";
                // The bar is kept at least as wide as its value text plus 15dp, so the number
                // drawn on it always fits.
                float valueWidth = paint.measureText(value) + dpToPx(getContext(), 15);
                float usedBarWidth = computeBarWidth(i, valueWidth, barWidth);
                bar.drawable.setBounds((int) x, (int) (y - perHeight + paddingTopBottom), (int) (x + usedBarWidth),
                        (int) (y - paddingTopBottom));
                bar.drawable.draw(canvas);

                canvas.drawText(value, x + margin, textY, paint);
            }
        }
    }

    /**
     * Example: values 10, 30 and 60 over 200px give 20, 60 and 120px, and any width below
     * minBarWidth is raised to it. A zero total gives every bar the minimum.
     */
    private float computeBarWidth(int index, float minBarWidth, float usableBarWidth) {
        int total = 0;
        for (int i = 0; i < bars.size(); i ++) {
            total += bars.get(i).value;
        }

        if (total == 0) {
            return minBarWidth;
        }

        float width =  usableBarWidth * ((float)bars.get(index).value / total);

        return width < minBarWidth ? minBarWidth : width;
    }

    /**
     * The label is the lookup key and must not be null. The drawable is reloaded only when iconRes
     * changes, 0 clears it, and this method does not call invalidate.
     */
    public void addOrUpdateBar(String label, int value, int iconRes) {
        if (label == null) {
            throw new NullPointerException();
        }
        Bar findBar = null;
        for (int i = 0; i < bars.size(); i ++) {
            if (bars.get(i).label.equals(label)) {
                findBar = bars.get(i);
                break;
            }
        }
        if (findBar == null) {
            findBar = new Bar();
            findBar.label = label;
            bars.add(findBar);
        }
        findBar.value = value;
        if (findBar.resId != iconRes) {
            findBar.resId = iconRes;
            findBar.drawable = null;
            if (findBar.resId != 0) {
                findBar.drawable = getContext().getResources().getDrawable(iconRes);
            }
        }
    }

    /**
     * An unknown label appends a new bar that has no drawable.
     */
    public void setData(String label, int value) {
        Bar findBar = null;
        for (int i = 0; i < bars.size(); i ++) {
            if (bars.get(i).label.equals(label)) {
                findBar = bars.get(i);
                break;
            }
        }
        if (findBar == null) {
            findBar = new Bar();
            findBar.label = label;
            bars.add(findBar);
        }
        findBar.value = value;
        invalidate();
    }

    private static class Bar {
        String label;
        int value;
        Drawable drawable;
        int resId = 0;
    }

    private static int dpToPx(Context cxt, float dp) {
        // Rounds to the nearest pixel: 15dp at density 1.5 gives 22.5 + 0.5, truncated to 23px.
        return (int) ((double) cxt.getResources().getDisplayMetrics().density * dp + 0.5);
    }
}
