/*
 * Adds probe-based detection on top of the inherited size-change detection. An invisible
 * zero-height view aligned to the parent's bottom is checked after each layout. The first probe
 * top is the base, and any smaller top becomes the current shrunk position. A layout at that
 * position reports the keyboard shown with the difference as its height, and a return to the base
 * reports it hidden after a show. These protected callbacks are separate from the parent's private
 * ones, so the inherited onSizeChanged path still notifies the same observer.
 */
package com.tencent.uicomponent.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.tencent.common.log.TLog;

public class KeyboardObserverRelativeLayoutV2 extends KeyboardObserverRelativeLayout {

    public KeyboardObserverRelativeLayoutV2(Context context) {

        super(context);
        init();
    }

    public KeyboardObserverRelativeLayoutV2(Context context, AttributeSet attrs) {

        super(context, attrs);
        init();
    }

    public KeyboardObserverRelativeLayoutV2(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);
        init();
    }

    private void init() {


        // setFitsSystemWindows is reached only on API 14 and above, through the @TargetApi method.
        if (Build.VERSION.SDK_INT >= 14) {
            enableFitsSystemWindows();
        }

        /*
         * 在布局底部放一个不可见的view，根据它的位置变化判断键盘是否弹出
         */
        probeView = new View(getContext());
        // Full width, zero height and bottom alignment keep the probe's top at the layout's bottom
        // edge without taking space.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        probeView.setVisibility(View.INVISIBLE);
        addView(probeView, lp);
    }

    @TargetApi(14)
    private void enableFitsSystemWindows() {


        setFitsSystemWindows(true);
    }

    /**
     * 0 means the position has not been recorded yet.
     */
    private int baseTop, shrunkTop;
    private boolean keyboardVisible;
    private boolean shownOnce;
    private View probeView;

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        int probeTop = probeView.getTop();

        if (baseTop == 0) {
            baseTop = probeTop;
        }

        // Unlike the frame version, shrunkTop follows every smaller top. Example: base 1800, then
        // a top of 1000 reports a show of 800. A later top of 1100 updates it and reports a show
        // of 700.
        if (probeTop < baseTop) {
            shrunkTop = probeTop;
        }

        if (probeTop == shrunkTop) {
            onKeyboardShown(baseTop - shrunkTop);
        } else if (probeTop == baseTop) {
            // shownOnce keeps layouts at the base from reporting a hide before any show.
            if (shownOnce) {
                onKeyboardHidden();
            }
        }
    }


    /**
     * This is called on every layout at the shrunk top, so repeated shows are possible.
     */
    protected void onKeyboardShown(int keyboardHeight) {


        TLog.d("KeyboardObserverRelativeLayoutV2", "onKeyboardShown " + keyboardHeight);
        shownOnce = true;
        keyboardVisible = true;
        if (observer != null) {
            observer.onKeyboardShown(keyboardHeight);
        }


    }

    protected void onKeyboardHidden() {

        TLog.d("KeyboardObserverRelativeLayoutV2", "onKeyboardHidden");
        keyboardVisible = false;
        if (observer != null) {
            observer.onKeyboardHidden();
        }


    }
}
