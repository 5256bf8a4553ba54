/*
 * Detects the soft keyboard from this layout's own height on each layout pass instead of from a
 * probe child. The first height seen becomes the base and the first smaller height the shrunk one.
 * After that, a layout at the shrunk height reports the keyboard shown with the difference as its
 * height. A return to the base height reports it hidden once a show has happened.
 * fitsSystemWindows is enabled on API 14 and above.
 */
package com.tencent.uicomponent.keyboard;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.tencent.common.log.TLog;

public class KeyboardObserverLinearLayout extends LinearLayout implements KeyboardObserverView {

    private KeyboardObserverView.Observer observer;

    public KeyboardObserverLinearLayout(Context context) {
        super(context);
        init();
    }

    public KeyboardObserverLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public KeyboardObserverLinearLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {

        if (Build.VERSION.SDK_INT >= 14) {
            enableFitsSystemWindows();
        }
    }

    public void setKeyboardObserver(KeyboardObserverView.Observer observer) {
        this.observer = observer;
    }


    @TargetApi(14)
    private void enableFitsSystemWindows() {

        setFitsSystemWindows(true);
    }

    private int baseHeight;
    private int shrunkHeight;
    private boolean keyboardVisible;
    private boolean shownOnce;


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {

        super.onLayout(changed, l, t, r, b);

        // Example: the first height 1800 becomes the base, and 1000 sets shrunkHeight and reports
        // a show of 800. Back at 1800 a hide is reported. shrunkHeight is never reset, so a later,
        // different shrunk height is ignored.
        int height = b - t;

        if (baseHeight == 0) {
            baseHeight = height;
        }

        if (shrunkHeight == 0 && height < baseHeight) {
            shrunkHeight = height;
        }

        // Each layout at the shrunk height reports a show again, not just the first one.
        if (height == shrunkHeight) {
            onKeyboardShown(baseHeight - shrunkHeight);
        } else if (height == baseHeight) {
            // shownOnce stops layouts at the base height before any show from reporting a hide.
            if (shownOnce) {
                onKeyboardHidden();
            }
        }
    }

    /**
     * The flags are updated first, then the observer is notified if one is set.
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
