/*
 * A Dialog that copies its window attributes from its own fields to the window once, in onCreate,
 * after the superclass has set the window up. Those attributes are gravity, offset, size, dim
 * amount and three input flags. The defaults give a centred wrap-content window with a dim amount
 * of 0.8. They also clear the not-focusable, not-touchable and not-touch-modal flags. The
 * single-argument constructor uses a transparent no-title style. Both setTitle overloads write
 * into the view with the platform title id instead of calling the superclass.
 */
package com.tencent.common.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.Gravity;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.tencent.gpcd.framework.lol.R;

/**
 * Dialog that applies custom window attributes
 */
public class CommonDialog extends Dialog {

    private float dimAmount = 0.8f;
    private int gravity = Gravity.CENTER;
    private boolean touchable = true;
    private boolean focusable = true;
    private int offsetX;
    private int offsetY;
    private boolean notTouchModal = false;
    private int dialogWidth = ViewGroup.LayoutParams.WRAP_CONTENT;
    private int dialogHeight = ViewGroup.LayoutParams.WRAP_CONTENT;

    public CommonDialog(Context context, int theme) {
        super(context, theme);
    }

    public CommonDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public CommonDialog(Context context) {
        this(context, R.style.DialogTransparentNoTitle);
    }

    @Override
    public void setTitle(CharSequence title) {
        TextView titleView = (TextView) findViewById(android.R.id.title);
        titleView.setText(title);
    }

    @Override
    public void setTitle(int titleId) {
        TextView titleView = (TextView) findViewById(android.R.id.title);
        titleView.setText(titleId);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The attributes are applied after super.onCreate so they land on the window the
        // superclass has just prepared.
        applyWindowParams();
    }

    private void applyWindowParams() {
        WindowManager.LayoutParams lp = getWindow().getAttributes();

        lp.gravity = gravity;
        lp.x = offsetX;
        lp.y = offsetY;
        lp.width = dialogWidth;
        lp.height = dialogHeight;
        lp.dimAmount = dimAmount;

        // The fields state positive abilities, so focusable and touchable are inverted into the
        // platform's NOT flags.
        lp.flags = applyFlag(lp.flags, WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, !focusable);
        lp.flags = applyFlag(lp.flags, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, !touchable);
        lp.flags = applyFlag(lp.flags, WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL, notTouchModal);

        getWindow().setAttributes(lp);
    }

    /**
     * Sets or clears a single bit while leaving the others alone. For example, flags 0x18 with
     * flag 0x8 give 0x18 when applying and 0x10 when not.
     */
    private int applyFlag(int flags, int flag, boolean apply) {
        return apply ? (flags | flag) : (flags & ~flag);
    }
}
