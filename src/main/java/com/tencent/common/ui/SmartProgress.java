/*
 * Wraps one ProgressDialog that is built on the first show. The setters store the drawable and
 * message, and apply them at once if the dialog already exists. show builds or updates the dialog
 * and displays it. showError also posts hideRunnable on a main-looper handler, which hides the
 * dialog after ERROR_DURATION. show cancels any pending hide first, so a new message is not cut
 * short by an earlier error.
 */
package com.tencent.common.ui;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * A loading dialog with a message, made when first shown. An error message is shown in it for
 * {@link #ERROR_DURATION} ms and then the dialog goes away.
 */
public class SmartProgress {

    public static final long ERROR_DURATION = 1500;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private ProgressDialog dialog;
    private int loadingDrawableRes;
    private CharSequence message;

    public SmartProgress(Context context) {
        this.context = context;
    }

    /** The spinning image of the dialog. */
    public void setLoadingDrawable(int drawableRes) {
        loadingDrawableRes = drawableRes;
        if (dialog != null) {
            dialog.setIndeterminateDrawable(context.getResources().getDrawable(drawableRes));
        }
    }

    public void setMessage(CharSequence text) {
        message = text;
        if (dialog != null) {
            dialog.setMessage(text);
        }
    }

    public void show() {
        handler.removeCallbacks(hideRunnable);
        // Nothing is shown for an Activity that is already finishing.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }
        if (dialog == null) {
            dialog = new ProgressDialog(context);
            dialog.setIndeterminate(true);
            dialog.setCanceledOnTouchOutside(false);
            // 0 means no drawable was set, so the dialog keeps its default spinner.
            if (loadingDrawableRes != 0) {
                dialog.setIndeterminateDrawable(context.getResources().getDrawable(loadingDrawableRes));
            }
        }
        dialog.setMessage(message);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void show(int messageRes) {
        showMessage(context.getString(messageRes));
    }

    public void showMessage(CharSequence text) {
        setMessage(text);
        show();
    }

    public void showError(CharSequence text) {
        showMessage(text);
        handler.postDelayed(hideRunnable, ERROR_DURATION);
    }

    private final Runnable hideRunnable = new Runnable() {
        @Override
        public void run() {
            hide();
        }
    };

    public void hide() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    /**
     * Unlike hide, this also cancels a pending timed hide from showError.
     */
    public void dismiss() {
        handler.removeCallbacks(hideRunnable);
        hide();
    }

    /** Closes the dialog for good. */
    public void release() {
        dismiss();
        // Dropping the dialog makes the next show build a new one from the stored drawable and
        // message.
        dialog = null;
    }
}
