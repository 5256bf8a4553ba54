/*
 * A progress dialog that shows an optional message and a frame animation, built from a layout set
 * for all instances through setLayoutResource. Call create first: it applies the style, the cancel
 * behaviour and, if asked, the toast window type. onCreate then inflates the layout, binds the
 * message and image views and starts the animation. dismiss and cancel both stop the animation and
 * remove this dialog's timeout runnable from the handler shared by all instances. setMessage only
 * has an effect before onCreate; after that, updateMessage changes the text.
 */
package com.tencent.qt.qtl.ui.component.base;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.tencent.common.config.AppConfig;
import com.tencent.common.log.TLog;
import com.tencent.uicomponent.R;

public final class QTProgressDialog extends ProgressDialog {

    public static interface TimeoutListener {
        void onTimeout(Dialog dialog);
    }
    /**
     * Shared by every instance; removeCallbacks is passed each dialog's own runnable, so it clears
     * only that dialog's pending timeout.
     */
    private static Handler handler = new Handler();
    /**
     * Read by onCreate through setContentView, so a new id applies only to dialogs created after
     * the change; the default is 0.
     */
    public static void setLayoutResource(int resId) {
        QTProgressDialog.layoutResId = resId;
    }
    private static int layoutResId = 0;
    private ImageView animImage;
    /**
     * Kept so that an id set before onCreate can still be applied once the image view exists.
     */
    private int animResId;

    private AnimationDrawable animDrawable;
    private Context context;
    private CharSequence message;
    private TextView messageView;

    /**
     * The listener is told first; then dismiss runs, which also removes this runnable from the
     * handler.
     */
    private Runnable timeoutRunnable = new Runnable() {
        public void run() {
            if (timeoutListener != null) {
                timeoutListener.onTimeout(QTProgressDialog.this);
            }
            dismiss();
        }
    };

    private TimeoutListener timeoutListener;

    public static QTProgressDialog create(Context context, CharSequence message, boolean cancelable,
                                          DialogInterface.OnCancelListener cancelListener,
                                          boolean isTopMost) {
        // Order matters: the constructor turns touch-outside cancel on, setCancelable sets it to
        // match cancelable, and the next lines force it off, so the final value is always false.
        QTProgressDialog dialog = new QTProgressDialog(context, R.style.mmalertdialog);
        dialog.setMessage(message);
        dialog.setCancelable(cancelable);
        dialog.setOnCancelListener(cancelListener);
        dialog.setCanceledOnTouchOutside(false);
        if (isTopMost) {
            Window window = dialog.getWindow();
            if (window != null) {
                // Gives the window the toast type instead of the usual dialog type.
                window.setType(WindowManager.LayoutParams.TYPE_TOAST);
            }
        }
        return dialog;
    }

    private QTProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
        this.setCanceledOnTouchOutside(true);
    }

    /**
     * Before onCreate, animImage is null, so only the id is stored; onCreate calls this again. An
     * id of 0 keeps the layout's own drawable, and any other id must be an animation-list, or the
     * cast fails.
     */
    public void setAnimationResource(int resId) {
        animResId = resId;
        if (animImage != null && resId != 0) {
            animDrawable = (AnimationDrawable) context.getResources().getDrawable(resId);
            animImage.setImageDrawable(animDrawable);
        }
    }

    public final void dismiss() {
        // If super.dismiss throws, the exception is logged, and the animation stop and callback
        // removal below are skipped.
        try {
            super.dismiss();
            if (animDrawable != null) {
                animDrawable.stop();
            }
            if (handler != null) {
                handler.removeCallbacks(timeoutRunnable);
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }

    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must contain tv_progress_msg and progress_anim, because both lookups below
        // are used without null checks.
        setContentView(layoutResId);
        messageView = (TextView) findViewById(R.id.tv_progress_msg);
        // The message is read only here; a null message hides the text view.
        if (message != null) {
            messageView.setText(message);
        } else {
            messageView.setVisibility(View.GONE);
        }
        animImage = (ImageView) findViewById(R.id.progress_anim);
        // This takes the layout's drawable, which the next call replaces when animResId is not 0.
        animDrawable = (AnimationDrawable) animImage.getDrawable();
        setAnimationResource(animResId);
        if (animDrawable != null) {
            animDrawable.start();
        }
    }

    public void show() {
        try {
            // A finishing activity gets no dialog, and the early return also skips starting the
            // animation.
            if (context instanceof Activity) {
                if (((Activity) context).isFinishing()) {
                    return;
                }
            }
            super.show();
        } catch (Throwable e) {
            // In debug builds the failure is rethrown; otherwise it is swallowed, and the
            // animation below still starts.
            if (AppConfig.isDebugMode()) {
                throw new RuntimeException(e);
            }
        }
        if (animDrawable != null) {
            animDrawable.start();
        }
    }

    /**
     * Needs onCreate to have run, since messageView is set there; an empty or null msg hides the
     * view, and the dialog is shown either way.
     */
    public void updateMessage(String msg) {
        if (!TextUtils.isEmpty(msg)) {
            messageView.setText(msg);
            messageView.setVisibility(View.VISIBLE);
        } else {
            messageView.setVisibility(View.GONE);
        }

        show();
    }

    public void cancel() {
        super.cancel();
        if (animDrawable != null) {
            animDrawable.stop();
        }
        if (handler != null) {
            handler.removeCallbacks(timeoutRunnable);
        }
    }

    /**
     * Keeps touch-outside cancel in step with back-button cancel.
     */
    public void setCancelable(boolean flag) {
        super.setCancelable(flag);
        setCanceledOnTouchOutside(flag);
    }

    public void setMessage(CharSequence message) {
        this.message = message;
    }


}
