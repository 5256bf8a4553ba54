/*
 * A vertical layout holding one centered row with a spinner and a hint text. The list grows and
 * shrinks the row's bottom margin as it is pulled. hide and show collapse or restore that row, and
 * setState swaps the spinner and hint.
 */
package com.tencent.qt.sns.ui.common.listview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Load-more footer of the refreshable lists. Its bottom margin is what the list pulls up.
 * States: 0 normal (pull or tap to load more), 1 ready (release to load), 2 loading.
 */
public class QTListViewFooter extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_LOADING = 2;

    private final LinearLayout contentView;
    private final TextView hintView;
    private final ProgressBar progressBar;

    public QTListViewFooter(Context context) {
        this(context, null);
    }

    public QTListViewFooter(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        contentView = new LinearLayout(context);
        contentView.setGravity(Gravity.CENTER);
        // 10 dp of padding, turned into pixels with the screen density.
        int padding = (int) (10 * getResources().getDisplayMetrics().density);
        contentView.setPadding(padding, padding, padding, padding);
        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.GONE);
        int size = (int) (24 * getResources().getDisplayMetrics().density);
        // A fixed 24 dp square spinner, gone except while loading.
        contentView.addView(progressBar, new LayoutParams(size, size));
        hintView = new TextView(context);
        hintView.setTextColor(Color.DKGRAY);
        hintView.setText("查看更多");
        contentView.addView(hintView);
        addView(contentView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /**
     * Any value other than ready or loading shows the normal hint with no spinner.
     */
    public void setState(int state) {
        progressBar.setVisibility(state == STATE_LOADING ? View.VISIBLE : View.GONE);
        if (state == STATE_READY) {
            hintView.setText("松开载入更多");
        } else if (state == STATE_LOADING) {
            hintView.setText("正在加载...");
        } else {
            hintView.setText("查看更多");
        }
    }

    /**
     * Negative heights are ignored rather than clamped, so the margin keeps its last value.
     */
    public void setBottomMargin(int height) {
        if (height < 0) {
            return;
        }
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.bottomMargin = height;
        contentView.setLayoutParams(lp);
    }

    /**
     * Reads the layout params, so it returns the value last set, not a measured size.
     */
    public int getBottomMargin() {
        return ((LayoutParams) contentView.getLayoutParams()).bottomMargin;
    }

    /**
     * Collapses the footer to nothing while loading more is off.
     */
    public void hide() {
        // Height 0 together with GONE means the footer row takes no space while it stays in the
        // list.
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        lp.height = 0;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(View.GONE);
    }

    public void show() {
        LayoutParams lp = (LayoutParams) contentView.getLayoutParams();
        // WRAP_CONTENT undoes the zero height set by hide.
        lp.height = LayoutParams.WRAP_CONTENT;
        contentView.setLayoutParams(lp);
        contentView.setVisibility(View.VISIBLE);
    }
}
