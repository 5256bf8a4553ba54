/*
 * Detects the soft keyboard by watching where a zero-height invisible probe view, pinned to the
 * bottom of this frame, sits after each layout. The first top seen becomes the baseline and the
 * first smaller top becomes the shrunk position. After that, a layout at the shrunk position
 * reports the keyboard shown, with the difference as its height. A layout back at the baseline
 * reports it hidden, but only after a show has happened.
 */
package com.tencent.uicomponent.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.tencent.common.log.TLog;

public class KeyboardObserverFrameLayout extends FrameLayout implements KeyboardObserverView {

    private KeyboardObserverView.Observer observer;


    public KeyboardObserverFrameLayout(Context context) {
        super(context);
        init();
    }

    public KeyboardObserverFrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardObserverFrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {


        // setFitsSystemWindows is called from a separate @TargetApi(14) method so the call is only
        // reached on API 14 and above.
        if (Build.VERSION.SDK_INT >= 14) {
            enableFitsSystemWindows();
        }

        /*
         * 在布局底部放一个不可见的view，根据它的位置变化判断键盘是否弹出
         */
        keyboardProbe = new View(getContext());
        // Full width, zero height and bottom gravity keep the probe's top at the bottom of the
        // frame's content area. Its top therefore tracks the available height without taking up
        // space.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lp.gravity = Gravity.BOTTOM;
        keyboardProbe.setVisibility(View.INVISIBLE);
        addView(keyboardProbe, lp);
    }

    public void setKeyboardObserver(KeyboardObserverView.Observer observer) {
        this.observer = observer;
    }


    @TargetApi(14)
    private void enableFitsSystemWindows() {


        setFitsSystemWindows(true);
    }

    /**
     * 0 in baselineTop or shrunkTop means that position has not been recorded yet.
     */
    private int baselineTop;
    private int shrunkTop;
    private boolean keyboardVisible;
    private boolean shownOnce;
    private View keyboardProbe;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int probeTop = keyboardProbe.getTop();

        // Example: the first layout puts the probe top at 1800, which becomes the baseline. The
        // keyboard moves it to 1000, which sets shrunkTop and reports a show of 800. A layout back
        // at 1800 reports a hide. shrunkTop is set only once, so a later, different shrunk top
        // matches neither branch.
        if (baselineTop == 0) {
            baselineTop = probeTop;
        }

        if (shrunkTop == 0 && probeTop < baselineTop) {
            shrunkTop = probeTop;
        }

        // Every layout at the shrunk position calls onKeyboardShown again, so observers can
        // receive repeated shows.
        if (probeTop == shrunkTop) {
            onKeyboardShown(baselineTop - shrunkTop);
        } else if (probeTop == baselineTop) {
            // shownOnce stops early layouts at the baseline from reporting a hide before any show.
            if (shownOnce) {
                onKeyboardHidden();
            }
        }
    }

    /**
     * Protected so subclasses can react. The flags are set before the observer, which may be null,
     * is notified.
     */
    protected void onKeyboardShown(int keyboardHeight) {

        TLog.i("KeyboardObserverRelativeLayoutV2", "onKeyboardShown " + keyboardHeight);
        shownOnce = true;
        keyboardVisible = true;
        if (observer != null) {
            observer.onKeyboardShown(keyboardHeight);
        }
    }

    protected void onKeyboardHidden() {

        TLog.i("KeyboardObserverRelativeLayoutV2", "onKeyboardHidden");
        keyboardVisible = false;
        if (observer != null) {
            observer.onKeyboardHidden();
        }
    }
}
