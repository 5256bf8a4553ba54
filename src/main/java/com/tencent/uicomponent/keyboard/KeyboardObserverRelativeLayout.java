/*
 * Infers the keyboard state from its own size changes. A height change of more than 180 between
 * two sizes, where the old height is non-zero, counts as a keyboard event. Growing means hidden,
 * and shrinking means shown, with the difference as the height. When touch hiding is enabled by
 * the layout attribute or setTouchHideEnabled, each touch-down calls KeyboardUtil.hideKeyboard
 * with this view's window token. The down event is intercepted only while the keyboard is believed
 * visible. onTouchEvent returns true for all events.
 */
package com.tencent.uicomponent.keyboard;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tencent.common.log.TLog;
import com.tencent.uicomponent.KeyboardUtil;
import com.tencent.uicomponent.R;

@Deprecated
public class KeyboardObserverRelativeLayout extends RelativeLayout implements KeyboardObserverView {

    /**
     * Called from onInterceptTouchEvent on ACTION_DOWN, and only while touch hiding is enabled.
     */
    public interface OnTouchDownListener {

        void onTouchDown(View view);
    }

    /**
     * Protected so the subclass can notify the same observer from its own detection.
     */
    protected Observer observer;
    private boolean touchHideEnabled;
    private OnTouchDownListener touchDownListener;
    private boolean keyboardVisible;

    public KeyboardObserverRelativeLayout(Context context) {

        super(context);
        applyAttributes(null);
    }

    public KeyboardObserverRelativeLayout(Context context, AttributeSet attrs) {

        super(context, attrs);
        applyAttributes(attrs);
    }

    public KeyboardObserverRelativeLayout(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        applyAttributes(attrs);
    }

    public void applyAttributes(AttributeSet attrs) {
        // With null attrs, as the one-argument constructor passes, the attribute falls back to
        // false.
        TypedArray a = this.getContext().obtainStyledAttributes(attrs, R.styleable.KeyboardObserverRelativeLayout);

        boolean touchHideEnabled = a.getBoolean(
                R.styleable.KeyboardObserverRelativeLayout_enable_touch_hide_keyboard, false);

        a.recycle();
        setTouchHideEnabled(touchHideEnabled);

    }

    /**
     * The hide-keyboard listener is installed whatever the flag is, and the flag alone decides
     * whether it runs. It replaces any listener set earlier, so a custom listener must be set
     * after this call.
     */
    public void setTouchHideEnabled(boolean touchHideEnabl) {
        this.touchHideEnabled = touchHideEnabl;
        setOnTouchDownListener(new OnTouchDownListener() {
            @Override
            public void onTouchDown(View view) {
                KeyboardUtil.hideKeyboard(KeyboardObserverRelativeLayout.this.getContext(), KeyboardObserverRelativeLayout.this.getWindowToken());
            }
        });
    }

    public void setKeyboardObserver(Observer observer) {

        this.observer = observer;
    }

    public void setOnTouchDownListener(OnTouchDownListener touchDownListener) {

        this.touchDownListener = touchDownListener;
    }


    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);

        // -1 marks "no usable change": either the first sizing (oldh 0) or an unchanged height,
        // and it fails the 180 test. Example: 1800 to 1000 gives 800 and reports a show of 800.
        // 1000 back to 1800 reports a hide. A 100 px change is ignored.
        int keyboardHeight = -1;
        if (oldh != 0 && h != oldh) {
            keyboardHeight = Math.abs(h - oldh);
        }
        TLog.d("KeyboardObserverRelativeLayout", "keyboardHeight " + keyboardHeight);
        // 高度变化超过180才视为键盘弹出或收起
        if (keyboardHeight > 180) {
            if (h > oldh) {
                TLog.d("KeyboardObserverRelativeLayout", "onKeyboardHide");
                onKeyboardHidden();
            } else {
                TLog.d("KeyboardObserverRelativeLayout", "onKeyboardShow ");
                onKeyboardShown(keyboardHeight);
            }
        }
    }


    /**
     * Private, so same-named methods in subclasses do not replace this size-change path.
     */
    private void onKeyboardHidden() {

        keyboardVisible = false;
        if (observer != null) {
            observer.onKeyboardHidden();
        }
    }

    private void onKeyboardShown(int keyboardHeight) {

        keyboardVisible = true;
        if (observer != null) {
            observer.onKeyboardShown(keyboardHeight);
        }
    }


    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {

        boolean r;
        // The listener runs first and asks for the keyboard to be hidden. The down is then
        // intercepted only if the keyboard was marked visible, so a tap that closes the keyboard
        // does not reach the children. Otherwise children get it as usual.
        if (touchHideEnabled && ev.getAction() == MotionEvent.ACTION_DOWN) {
            if (touchDownListener != null) {
                touchDownListener.onTouchDown(this);
            }
            r = keyboardVisible;
        } else {
            r = super.onInterceptTouchEvent(ev);
        }
        return r;
    }

    /**
     * 消费所有触摸事件
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return true;
    }

}
