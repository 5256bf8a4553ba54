/*
 * Shows an empty-data message with an optional clickable action below it, inflated from a layout
 * and hidden until showHint is called. setHint sizes the hint container by text length: more than
 * 16 characters gets almost the full screen width, otherwise a fixed narrow width. showHint makes
 * the whole view visible and then sets the hint, while hide only changes visibility and keeps the
 * text and action for the next show.
 */
package com.tencent.qt.sns.activity.base;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;

/**
 * 空数据显示控件
 * <p>
 * 可用方法：
 * showHint：用户显示消息
 * hide：隐藏
 * setActionView：设置操作选项和操作
 * showActionView:显示选项
 * hideActionView:隐藏选项
 * setHint：设置消息内容
 * getHint:获取显示的消息
 *
 */
public class EmptyView extends FrameLayout {

    private Context context;

    private TextView hintView;
    private TextView actionView;
    private RelativeLayout hintContainer;

    // hint控件的宽度
    private int longHintWidth;
    private int shortHintWidth;

    public EmptyView(Context context) {
        super(context);
        initView(context);
    }

    public EmptyView(Context context, String hint) {
        super(context);
        initView(context);

        setHint(hint);
    }

    public EmptyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        this.context = context;
        // Inflates with this as the root, so the layout's children attach directly to this frame.
        LayoutInflater.from(context).inflate(R.layout.empty_view, this);

        hintView = (TextView) findViewById(R.id.tv_empty_hint);
        actionView = (TextView) findViewById(R.id.tv_empty_action);
        hintContainer = (RelativeLayout) findViewById(R.id.hint_view);

        hintView.setVisibility(View.VISIBLE);
        actionView.setVisibility(View.GONE);

        // 两种类型的宽度
        longHintWidth = (int) DeviceManager.getScreenWidth(this.context) - DeviceManager.dpToPx(this.context,40.0F);
        shortHintWidth = DeviceManager.dpToPx(this.context,220.0F);

        // The whole control starts hidden even when a hint was passed to the constructor.
        setVisibility(View.GONE);
    }

    /**
     * 设置操作选项和操作
     * @param action 操作的文字
     * @param listener 被单击后执行的操作
     */
    public void setActionView(String action,OnClickListener listener) {
        // Makes the action visible at once, but it is only seen while the whole view is visible.
        actionView.setVisibility(View.VISIBLE);
        actionView.setText(action);
        actionView.setOnClickListener(listener);
    }

    public void hideActionView() {
        actionView.setVisibility(View.GONE);
    }

    public void showActionView() {
        actionView.setVisibility(View.VISIBLE);
    }

    /**
     * 设置消息内容
     * @param hint
     */
    public void setHint(CharSequence hint) {
        // A null or empty hint changes neither the width nor the text, so the previous hint stays
        // on screen.
        if(!TextUtils.isEmpty(hint)) {
            ViewGroup.LayoutParams params = hintContainer.getLayoutParams();
            // A 17-character hint gets longHintWidth, and exactly 16 characters gets
            // shortHintWidth.
            if(hint.length() > 16) {
                params.width = longHintWidth;
            } else {
                params.width = shortHintWidth;
            }

            hintView.setText(hint);
        }

    }

    public String getHint() {
        // Returns "" instead of null when the text view holds no text.
        return hintView.getText() != null ? hintView.getText().toString() : "";
    }

    /**
     * 显示空数据相关视图
     * @param hint
     */
    public void showHint(String hint) {
        setVisibility(View.VISIBLE);
        // 调用setHint方法里面判断是长还是短文本
        setHint(hint);
    }

    /**
     * 隐藏空数据相关视图
     */
    public void hide() {
        setVisibility(View.GONE);
    }

}
