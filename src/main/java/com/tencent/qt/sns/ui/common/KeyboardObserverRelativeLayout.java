/*
 * Tells a listener when the soft keyboard shows or hides by watching this layout's height in
 * onSizeChanged. A large shrink is read as the keyboard opening, and a large growth as it closing.
 */
package com.tencent.qt.sns.ui.common;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.tencent.common.log.TLog;

/**
 * 根据布局高度的变化判断软键盘的显示和隐藏
 */
public class KeyboardObserverRelativeLayout extends RelativeLayout {

    public KeyboardObserverRelativeLayout(Context context) {
        super(context);
    }

    public KeyboardObserverRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public KeyboardObserverRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Stays -1 on the first layout (oldh is 0) or when only the width changed, so those calls
        // notify nothing.
        int keyboardHeight = -1;
        if(oldh != 0 && h != oldh){
            keyboardHeight = Math.abs(h - oldh);
        }
        TLog.info("KeyboardObserverRelativeLayout", "keyboardHeight " + keyboardHeight);

        // Height changes of 180 or less are ignored. For example, a height change from 1800 to
        // 1000 gives 800, and since the layout shrank, onKeyboardShow(800) is called; going from
        // 1000 back to 1800 calls onKeyboardHide.
        if(keyboardHeight > 180){
            if (h > oldh) {
                TLog.info("KeyboardObserverRelativeLayout", "onKeyboardHide");
                if(listener != null){
                    listener.onKeyboardHide();
                }
            } else {
                TLog.info("KeyboardObserverRelativeLayout", "onKeyboardShow ");
                if(listener != null){
                    listener.onKeyboardShow(keyboardHeight);
                }
            }
        }

    }

    public void setKeyboardActionListener(KeyboardActionListener listener){
        this.listener = listener;
    }

    public static interface KeyboardActionListener {
        public void onKeyboardShow(int keyboardHeight);
        public void onKeyboardHide();
    }

    /**
     * Optional; while it is null, changes are only logged.
     */
    private KeyboardActionListener listener;
}
