/*
 * Keeps window settings in fields and copies all of them to the dialog's window each time one
 * changes, and once more in onCreate. Because every copy writes all seven values, setters can be
 * called in any order, before or after the dialog is shown, without undoing one another. The
 * defaults give a centred, wrap-content, focusable dialog that dims what is behind it at 0.8.
 */
package com.tencent.qtcf.grabzone;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.tencent.qt.sns.R;

/**
 * Dialog whose window gravity, offset, size, dim amount and focusability are set by its users.
 * Each setter takes effect at once and again when the dialog is created.
 */
public class CommonDialog extends Dialog {

    /**
     * A window dim amount runs from 0, no dimming, to 1, fully dark.
     */
    private float dimAmount = 0.8f;
    private int gravity = Gravity.CENTER;
    private int offsetX;
    private int offsetY;
    private int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;
    private boolean focusable = true;

    public CommonDialog(Context context) {
        this(context, R.style.DialogTransparentNoTitle);
    }

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        applyWindowParams();
    }

    public void setDimAmount(float dimAmount) {
        this.dimAmount = dimAmount;
        applyWindowParams();
    }

    public void setGravity(int gravity) {
        this.gravity = gravity;
        applyWindowParams();
    }

    public void setOffset(int x, int y) {
        this.offsetX = x;
        this.offsetY = y;
        applyWindowParams();
    }

    public void setWidth(int width) {
        this.dialogWidth = width;
        applyWindowParams();
    }

    public void setFocusable(boolean focusable) {
        this.focusable = focusable;
        applyWindowParams();
    }

    public void setHeight(int height) {
        this.dialogHeight = height;
        applyWindowParams();
    }

    private void applyWindowParams() {
        // The Dialog constructor sets up the window, so this works even before the dialog is
        // created.
        WindowManager.LayoutParams lp = getWindow().getAttributes();
        lp.gravity = gravity;
        // x and y shift the window from the position its gravity gives.
        lp.x = offsetX;
        lp.y = offsetY;
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        lp.dimAmount = dimAmount;
        // Dimming is switched on only for a positive amount; 0 or less clears the flag, so nothing
        // behind is darkened.
        if (dimAmount > 0) {
            lp.flags |= WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        } else {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_DIM_BEHIND;
        }
        // FLAG_NOT_FOCUSABLE keeps the window from taking input focus, so key events go to the
        // window beneath.
        if (focusable) {
            lp.flags &= ~WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        } else {
            lp.flags |= WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
        }
        getWindow().setAttributes(lp);
    }
}
