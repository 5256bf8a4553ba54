/*
 * An outer container whose layout height is the header's visible height. It starts at 0, so the
 * header is hidden. A fixed 60 dp content block sits at the container's bottom (Gravity.BOTTOM),
 * so pulling reveals it from its lower edge. The hint text, the time line and the spinner change
 * with setState. Texts from setHint only appear on the next state change or reset.
 */
package com.tencent.qt.sns.ui.common.listview;

import android.content.Context;
import android.graphics.Color;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;

/**
 * Pull-down header of the refreshable lists. Its height is what the list pulls open; the content
 * (id xlistview_header_content) shows a hint for the state, the time of the last refresh
 * (id xlistview_header_time) and a spinner while refreshing.
 * States: 0 normal (pull further), 1 ready (release to refresh), 2 refreshing.
 */
public class QTListViewHeader extends LinearLayout {
    public static final int STATE_NORMAL = 0;
    public static final int STATE_READY = 1;
    public static final int STATE_REFRESHING = 2;

    private final LinearLayout container;
    private final TextView hintView;
    private final TextView timeView;
    private final LinearLayout timeContainer;
    private final ProgressBar progressBar;
    /**
     * Tracks the shown state so setState can skip repeats.
     */
    private int state = STATE_NORMAL;

    private String readyHint = "松开刷新";
    private String normalHint = "下拉刷新";
    private String refreshingHint = "正在刷新...";

    public QTListViewHeader(Context context) {
        this(context, null);
    }

    public QTListViewHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        container = new LinearLayout(context);
        container.setGravity(Gravity.BOTTOM);
        // Height 0 keeps the header collapsed until the list sets a visible height.
        addView(container, new LayoutParams(LayoutParams.MATCH_PARENT, 0));

        RelativeLayout content = new RelativeLayout(context);
        content.setId(R.id.xlistview_header_content);
        // This layout height is what the list falls back on before headerHeight has been measured.
        int height = dp(60);
        container.addView(content, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, height));

        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER);
        hintView = new TextView(context);
        hintView.setTextColor(Color.DKGRAY);
        hintView.setText(normalHint);
        texts.addView(hintView);
        timeContainer = new LinearLayout(context);
        timeView = new TextView(context);
        timeView.setId(R.id.xlistview_header_time);
        timeView.setTextColor(Color.GRAY);
        timeView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 12);
        timeContainer.addView(timeView);
        texts.addView(timeContainer);
        RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        textParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        content.addView(texts, textParams);

        progressBar = new ProgressBar(context);
        progressBar.setVisibility(View.INVISIBLE);
        RelativeLayout.LayoutParams barParams = new RelativeLayout.LayoutParams(dp(30), dp(30));
        barParams.addRule(RelativeLayout.CENTER_VERTICAL);
        barParams.leftMargin = dp(40);
        content.addView(progressBar, barParams);
    }

    /**
     * Rounds to the nearest pixel; for example, at density 1.5, 60 dp gives 90.5 and becomes 90.
     */
    private int dp(float value) {
        return (int) (value * getResources().getDisplayMetrics().density + 0.5f);
    }

    /**
     * Repeating the current state does nothing, so the hint text is not reset on every touch move.
     */
    public void setState(int state) {
        if (state == this.state) {
            return;
        }
        this.state = state;
        applyState();
    }

    private void applyState() {
        progressBar.setVisibility(state == STATE_REFRESHING ? View.VISIBLE : View.INVISIBLE);
        switch (state) {
            case STATE_READY:
                hintView.setText(readyHint);
                break;
            case STATE_REFRESHING:
                hintView.setText(refreshingHint);
                break;
            default:
                hintView.setText(normalHint);
                break;
        }
    }

    /**
     * Texts for the ready, normal and refreshing states; reset shows them.
     */
    public void setHint(String readyHint, String normalHint, String refreshingHint) {
        // Only stored; applyState shows them later, through a state change or reset.
        this.readyHint = readyHint;
        this.normalHint = normalHint;
        this.refreshingHint = refreshingHint;
    }

    /**
     * Back to the normal state, showing the current hint texts.
     */
    public void reset() {
        // Sets the state field directly, bypassing setState's equality check, so new hint texts
        // show even when already normal.
        state = STATE_NORMAL;
        applyState();
    }

    public void setHintTextColor(int color) {
        hintView.setTextColor(color);
    }

    public void setTextColor(int color) {
        hintView.setTextColor(color);
        timeView.setTextColor(color);
    }

    /**
     * Shows the time of the last refresh, given in milliseconds.
     */
    public void setTime(long timeMillis) {
        // The hint prefix and the month-day hour-minute pattern are fixed here.
        timeView.setText("最后更新: " + DateFormat.format("MM-dd kk:mm", timeMillis));
    }

    public void showTime() {
        timeView.setVisibility(View.VISIBLE);
    }

    public void setTimeVisible(boolean visible) {
        timeView.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    public void setTimeContainerVisible(boolean visible) {
        timeContainer.setVisibility(visible ? View.VISIBLE : View.GONE);
    }

    /**
     * Negative heights are clamped to 0, because the list adds negative drag deltas to the current
     * height.
     */
    public void setVisiableHeight(int height) {
        if (height < 0) {
            height = 0;
        }
        LayoutParams lp = (LayoutParams) container.getLayoutParams();
        lp.height = height;
        container.setLayoutParams(lp);
    }

    /**
     * Returns the layout-params height, which is the value last set rather than a measured size.
     */
    public int getVisiableHeight() {
        return container.getLayoutParams().height;
    }
}
