/*
 * A tab item view, inflated from a layout, that holds a title, a red dot and a bottom line.
 * Selecting it enlarges the title from 16 to 18 dip and shows the underline. Deselecting it
 * shrinks the title back and hides the underline.
 */
package com.tencent.qt.sns.message;

import android.content.Context;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.wegame.common.utils.DeviceUtils;

public class IndicatorItem extends RelativeLayout {
    private TextView titleView;
    private View redPoint;
    private View bottomLine;

    public IndicatorItem(Context context) {
        super(context);
        initViews();
    }

    public IndicatorItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    /**
     * The underline is made INVISIBLE rather than GONE, so it keeps its space and the item does
     * not change height when selection moves.
     */
    @Override
    public void setSelected(boolean selected) {
        super.setSelected(selected);
        if (selected) {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            titleView.setSelected(true);
            bottomLine.setVisibility(View.VISIBLE);
        } else {
            titleView.setSelected(false);
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
            bottomLine.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * A title must not be null, because its length is read. A two-character title such as "消息"
     * sets the red dot's right margin to 6dp. Other lengths keep the margin from the layout.
     */
    public void setTitle(String title) {
        titleView.setText(title);
        if (title.length() == 2) {
            LayoutParams params = (LayoutParams) redPoint.getLayoutParams();
            params.rightMargin = DeviceUtils.dp2px(getContext(), 6f);
            redPoint.setLayoutParams(params);
        }
    }

    /**
     * Hiding uses GONE, so the dot takes no space while hidden.
     */
    public void setRedPointVisible(boolean visible) {
        if (visible) {
            redPoint.setVisibility(View.VISIBLE);
        } else {
            redPoint.setVisibility(View.GONE);
        }
    }

    /**
     * Both constructors call this, so the three child views exist before any setter runs.
     */
    private void initViews() {
        inflate(getContext(), R.layout.layout_indicator_item, this);
        titleView = (TextView) findViewById(R.id.tv_title);
        redPoint = findViewById(R.id.v_red_point);
        bottomLine = findViewById(R.id.v_bottom_line);
    }
}
