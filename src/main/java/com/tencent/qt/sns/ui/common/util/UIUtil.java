/*
 * Builds and shows the app's dialogs and toasts, and hides the soft keyboard, all through static
 * calls. Each dialog method inflates its own layout into a Dialog with the Transparent_dim style.
 * It hides title or body views whose text is empty and wires the buttons to the caller's listener
 * with BUTTON_POSITIVE or BUTTON_NEGATIVE. It then sizes, shows and returns the dialog, or returns
 * null when the given Activity is finishing. All toasts share one cached Toast in currentToast and
 * appear only on the main thread while enabled is true.
 */
package com.tencent.qt.sns.ui.common.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.utils.QTToast;
import com.tencent.qt.sns.views.ClearEditText;
import com.tencent.qtcf.step.CFContext;

public class UIUtil {
   /**
    * Global switch read on every toast call: when false, showToastWithIcon and showToastResource
    * show nothing. It is public and mutable, so any caller can silence toasts app-wide.
    */
   public static boolean enabled = true;

    /**
     * binder must be the window token of the window whose keyboard should close; flag 0 puts no
     * condition on hiding it.
     */
    public static void hideSoftInput(Context context, IBinder binder) {
        InputMethodManager inputManager = (InputMethodManager) context
                .getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.hideSoftInputFromWindow(binder, 0);
    }

    /**
     * Receives the dialog, the button constant and a text: "" from showCustomDialog, or the
     * field's current text from showInputDialog.
     */
    public interface OnDialogListener {
        public void onClick(DialogInterface dialog, int which, String text);
    }

    /**
     * Passes a null listener and a null cancel label, so the cancel button is hidden and confirm
     * only dismiss the dialog. The Dialog is not returned, so the caller cannot close it.
     */
    public static void showConfirmDialog(Context context, String title, String content, String ensure) {
        showNoticeDialog(context, null, title, content, null, ensure);
    }

    /**
     * Puts the caller's view into the contents frame and uses fixed labels on both buttons. view
     * must not already have a parent, because addView throws IllegalStateException for a child
     * that is attached elsewhere.
     */
    public static Dialog showCustomDialog(final Context context, String title,
                                          String confirm, View view, final OnDialogListener listener) {

        // Returns null instead of showing into a window that is being torn down, so callers must
        // null-check the result.
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_commom, null);
        final Dialog newDialog = new Dialog(context, R.style.Transparent_dim);
        TextView titleView = (TextView) layout.findViewById(R.id.tv_tip_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            // The divider is hidden with the title so no line is left above an untitled body.
            layout.findViewById(R.id.top_divider).setVisibility(View.GONE);
        }

        FrameLayout contents = (FrameLayout) layout.findViewById(R.id.contents);
        if (contents != null) {
            // If the layout has no contents frame, view is never added and the dialog shows only
            // the header and buttons.
            contents.addView(view);
            contents.setClickable(true);
            // Tapping the frame outside the caller's inputs closes a keyboard opened by them. It
            // uses the dialog's own decor token because those inputs live in the dialog window,
            // not the activity's.
            contents.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    InputMethodManager imm = (InputMethodManager) context
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(newDialog.getWindow()
                            .getDecorView().getWindowToken(), 0);
                }
            });
        }

        Button comfirm = (Button) layout.findViewById(R.id.bt_comfirm);
        comfirm.setVisibility(View.VISIBLE);
        comfirm.setText("确认");
        // Confirm does not dismiss the dialog, so the listener must call dismiss itself, for
        // example after checking the custom view's input. With a null listener the button does
        // nothing.
        comfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE, "");
                }
            }
        });

        Button cancel = (Button) layout.findViewById(R.id.bt_cancel);
        cancel.setVisibility(View.VISIBLE);
        cancel.setText("取消");
        // Cancel reports BUTTON_NEGATIVE, then always dismisses, even when listener is null.
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onClick(newDialog, DialogInterface.BUTTON_NEGATIVE, "");
                }
                newDialog.dismiss();
            }
        });
        // Width is the full screen pixel width from getDialogWidth, for example 1080 px on a
        // 1080-pixel-wide display.
        newDialog.setContentView(layout, new ViewGroup.LayoutParams(UIUtil.getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        // Touching outside does not close it, but the back key still cancels a Dialog, which is
        // cancelable by default.
        newDialog.setCanceledOnTouchOutside(false);

        newDialog.show();
        return newDialog;
    }

    /**
     * Has no listener, so the caller learns of closing only through the returned Dialog, for
     * example by attaching a dismiss listener to it.
     */
    public static Dialog showNoButtonDialog(final Context context, String title, String tip) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }

        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_no_btn, null);
        final Dialog newDialog = new Dialog(context, R.style.Transparent_dim);
        TextView titleView = (TextView) layout.findViewById(R.id.title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        TextView tipView = (TextView) layout.findViewById(R.id.tv_message);
        if (!TextUtils.isEmpty(tip)) {
            tipView.setText(tip);
        } else {
            tipView.setVisibility(View.GONE);
        }

        layout.findViewById(R.id.btn_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                newDialog.dismiss();
            }
        });
        // Fixed 300 dp width, converted through the application context from CFContext rather than
        // the passed context.
        newDialog.setContentView(layout, new ViewGroup.LayoutParams(DeviceManager.dpToPx(CFContext.getContext(), 300.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        // Unlike the two-button dialogs, a touch outside closes this one.
        newDialog.setCanceledOnTouchOutside(true);
        newDialog.show();
        return newDialog;
    }

    /**
     * tip becomes the field's hint and content its initial text. A null cancel or confirm label
     * hides that button.
     */
    public static Dialog showInputDialog(Context context, final OnDialogListener listener, String title, String tip, String content, String cancel, String confirm) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_input_tip, null, false);
        final Dialog newDialog = new Dialog(context, R.style.Transparent_dim);
        TextView titleView = (TextView) layout.findViewById(R.id.tv_tip_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
        }
        final ClearEditText editView = (ClearEditText) layout.findViewById(R.id.tv_tip_content);
        if (!TextUtils.isEmpty(tip)) {
            editView.setHint(tip);
        } else {
            // The field is hidden if tip is empty, so a tip must be given for the field to show.
            editView.setVisibility(View.GONE);
        }
        // content is set even when the field is hidden. For example, with tip "" and content
        // "abc", the field is gone but confirm still delivers "abc".
        if (!TextUtils.isEmpty(content)) {
            editView.setText(content);
        }

        // Focuses the field and puts the cursor after the prefilled text. With content "abc" the
        // selection is 3, so typing appends.
        if(editView.getVisibility() == View.VISIBLE){
            editView.setFocusableInTouchMode(true);
            editView.requestFocus();
            editView.setSelection(editView.getText().toString().length());
        }

        Button comfirm = (Button) layout.findViewById(R.id.bt_comfirm);
        // Tests for null, not emptiness: confirm "" shows a button with a blank label, and only
        // null hides it.
        if (confirm != null) {
            comfirm.setVisibility(View.VISIBLE);
            comfirm.setText(confirm);
            // Passes the current field text and leaves the dialog open, so the caller can reject
            // invalid input and dismiss only on success.
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE, editView.getText().toString());
                    }
                }
            });
        } else {
            comfirm.setVisibility(View.GONE);
        }

        Button cancelBtn = (Button) layout.findViewById(R.id.bt_cancel);
        if (cancel != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancel);
            // Cancel also passes the typed text, then dismisses whatever the listener did.
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(newDialog, DialogInterface.BUTTON_NEGATIVE, editView.getText().toString());
                    }
                    newDialog.dismiss();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        newDialog.setContentView(layout, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.show();
        return newDialog;
    }

    /**
     * Uses the platform DialogInterface.OnClickListener, and both buttons dismiss after calling
     * it. With both labels null no button shows, and since outside touches are ignored, only the
     * back key closes the dialog.
     */
    public static Dialog showNoticeDialog(Context context, final DialogInterface.OnClickListener listener, String title,
                                          String content, String cancel, String confirm) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_notice_tip, null, false);
        final Dialog newDialog = new Dialog(context, R.style.Transparent_dim);
        TextView titleView = (TextView) layout.findViewById(R.id.tv_tip_title);
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        } else {
            titleView.setVisibility(View.GONE);
            layout.findViewById(R.id.top_divider).setVisibility(View.GONE);
        }
        TextView editView = (TextView) layout.findViewById(R.id.tv_tip_content);
        if (!TextUtils.isEmpty(content)) {
            editView.setText(content);
        } else {
            editView.setVisibility(View.GONE);
        }

        Button comfirm = (Button) layout.findViewById(R.id.bt_comfirm);
        if (confirm != null) {
            comfirm.setVisibility(View.VISIBLE);
            comfirm.setText(confirm);
            // Dismisses after the listener returns, unlike the confirm button of showInputDialog
            // and showCustomDialog.
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    newDialog.dismiss();
                }
            });
        } else {
            comfirm.setVisibility(View.GONE);
        }

        Button cancelBtn = (Button) layout.findViewById(R.id.bt_cancel);
        if (cancel != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(newDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    newDialog.dismiss();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        newDialog.setContentView(layout, new ViewGroup.LayoutParams(getDialogWidth(), ViewGroup.LayoutParams.MATCH_PARENT));
        newDialog.setCanceledOnTouchOutside(false);
        newDialog.show();
        return newDialog;
    }

    /**
     * Like showNoticeDialog but with a layout that has no header. It is sized at 300 dp and closes
     * on an outside touch.
     */
    public static Dialog showNoDividerDialog(Context context, final DialogInterface.OnClickListener listener, String title,
                                          String content, String cancel, String confirm, boolean isCancelable) {
        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return null;
        }
        View layout = LayoutInflater.from(context).inflate(R.layout.dialog_no_divider, null, false);
        final Dialog newDialog = new Dialog(context, R.style.Transparent_dim);
        TextView editView = (TextView) layout.findViewById(R.id.tv_tip_content);
        if (!TextUtils.isEmpty(content)) {
            editView.setText(content);
        } else {
            editView.setVisibility(View.GONE);
        }
        Button comfirm = (Button) layout.findViewById(R.id.bt_comfirm);
        if (confirm != null) {
            comfirm.setVisibility(View.VISIBLE);
            comfirm.setText(confirm);
            comfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(newDialog, DialogInterface.BUTTON_POSITIVE);
                    }
                    newDialog.dismiss();
                }
            });
        } else {
            comfirm.setVisibility(View.GONE);
        }

        Button cancelBtn = (Button) layout.findViewById(R.id.bt_cancel);
        if (cancel != null) {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancel);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (listener != null) {
                        listener.onClick(newDialog, DialogInterface.BUTTON_NEGATIVE);
                    }
                    newDialog.dismiss();
                }
            });
        } else {
            cancelBtn.setVisibility(View.GONE);
        }
        // The 300 dp width is converted with the passed context, unlike showNoButtonDialog.
        newDialog.setContentView(layout, new ViewGroup.LayoutParams(DeviceManager.dpToPx(context, 300.0F), ViewGroup.LayoutParams.MATCH_PARENT));
        newDialog.setCanceledOnTouchOutside(true);

        newDialog.show();
        return newDialog;
    }

    /**
     * Single Toast reused by every call, so a new message replaces the text of the one on screen
     * instead of queueing another. The main-thread check below means it is only read and written
     * on that thread.
     */
    private static Toast currentToast = null;
    /**
     * Icon id 0 means the toast shows text only.
     */
    public static void showToast(Context context, CharSequence message,
                                 boolean isLong) {
        showToastWithIcon(0, context, message, isLong);
    }

    /**
     * A nonzero iconid is shown as a drawable resource, while 0 hides the icon view.
     */
    public static void showToastWithIcon(int iconid,
                                         Context context, CharSequence message, boolean isLong
    ) {

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // The toast is built on the application context so it does not hold the passed Activity.
        Context appContext = CFContext.getContext();

        // Compares thread ids: a call from a background thread shows nothing, throws nothing and
        // is not posted to the main thread.
        if (enabled
                && (Thread.currentThread().getId() == Looper.getMainLooper()
                .getThread().getId())) {

            // Reuses the cached toast only while it still has a view; otherwise a fresh one is
            // built below.
            if (currentToast != null && currentToast.getView() != null) {
                // 用缓存的Toast
                ((TextView) currentToast.getView().findViewById(R.id.tv_toast_msg)).setText(message);
                ImageView icon = (ImageView) currentToast.getView().findViewById(R.id.iv_toast_icon);
                // The icon view is checked for null here but not when a toast is first built.
                if (icon != null) {
                    if (iconid != 0) {
                        icon.setVisibility(View.VISIBLE);
                        icon.setImageResource(iconid);
                    } else {
                        icon.setVisibility(View.GONE);
                    }
                }

                currentToast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // Gravity and duration are set again on every reuse, so each message is centred
                // with its own length.
                currentToast.setGravity(Gravity.CENTER, 0, 0);
                currentToast.show();
            } else {
                // new 出新的Toast
                currentToast = null;

                Toast toast = new Toast(appContext);
                LayoutInflater inflater = (LayoutInflater) appContext
                        .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                View toastView = inflater.inflate(R.layout.common_toast, null);
                TextView msg = (TextView) toastView.findViewById(R.id.tv_toast_msg);
                msg.setText(message);
                ImageView icon = (ImageView) toastView.findViewById(R.id.iv_toast_icon);
                if (iconid != 0) {
                    icon.setVisibility(View.VISIBLE);
                    icon.setImageResource(iconid);
                } else {
                    icon.setVisibility(View.GONE);
                }
                toast.setView(toastView);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                currentToast = toast;
                currentToast.show();
            }
        }
    }


    public static void showToastResource(Context context, int resId,
                                         boolean isLong) {
        // enabled is checked before the resource lookup. context must be non-null because its
        // resources supply the text.
        if (enabled) {
            showToast(context, context.getResources().getText(resId), isLong);
        }
    }

    /**
     * Does nothing unless context is an Activity with a focused view that has a window token.
     * HIDE_NOT_ALWAYS leaves a keyboard that was shown with SHOW_FORCED.
     */
    public static void hideKeyboard(Context context) {
        if (context instanceof Activity) {
            Activity activity = (Activity) context;
            InputMethodManager imm = (InputMethodManager) context
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            if (activity.getCurrentFocus() != null
                    && activity.getCurrentFocus().getWindowToken() != null) {
                imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                        .getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
            }
        }
    }

    public static void showNetworkError(Context context) {
        // Goes through QTToast instead of showToast, so enabled and the cached toast are not
        // consulted here.
        QTToast.show(context,"网络错误!");
    }

    /**
     * Built from the application context, so views inflated with it get the application theme
     * rather than an activity's.
     */
    public static LayoutInflater getLayoutInflater() {
        Context applicationContext = CFContext.getContext();
        LayoutInflater inflater = (LayoutInflater) applicationContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        return inflater;
    }

    /**
     * 取得设备显示宽度
     */
    public static int getDialogWidth() {
        // Returns the full screen width in pixels, which every two-button dialog uses as its
        // width.
        return CFContext.getContext().getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * Read from the same display metrics of the application context as getDialogWidth.
     */
    public static int getScreenHeight() {
        return CFContext.getContext().getResources().getDisplayMetrics().heightPixels;
    }
}
