/*
 * Owns one UploadProgressDialog for a context and drives it only through messages handled on the
 * main looper. Show, dismiss, failure and progress updates therefore run on the UI thread
 * whichever thread posts them. The message's what field picks the action and obj carries its
 * argument: a Boolean for show, a String for failure and an Integer for progress. An obj of
 * another type is ignored. The dialog is created on the first show and dropped on dismiss, so a
 * later show builds a fresh one. The stored cancel listener, if any, is attached on every show.
 */
package com.tencent.common.ui.dialog;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.qtl.ui.UiUtil;

public class UploadProgress {

    private UploadProgressDialog progressDialog;
    private DialogInterface.OnCancelListener cancelListener;
    private int requestCount = 0;
    private Context context;
    /**
     * The handler is bound to the main looper from MainLooper, so handleMessage runs on the UI
     * thread.
     */
    private final Handler handler = new Handler(MainLooper.getInstance().getLooper()) {

        @Override
        public void handleMessage(Message msg) {
            // 0: show dialog
            if (msg.what == 0) {
                // For a QTActivity the dialog is shown only while isVisible is true. Any other
                // context shows it unconditionally.
                if (context instanceof QTActivity) {
                    if (((QTActivity) context).isVisible()) {
                        // The dialog is reused across show requests and rebuilt only after
                        // dismissDialog has cleared it.
                        if (progressDialog == null) {
                            progressDialog = new UploadProgressDialog(context);
                        }
                        if (cancelListener != null) {
                            progressDialog.setOnCancelListener(cancelListener);
                        }
                        // Only a Boolean obj shows the dialog, and its value chooses whether the
                        // percentage is updated. With any other obj the dialog may be created but
                        // is not shown.
                        if (msg.obj instanceof Boolean) {
                            progressDialog.showWithProgress((Boolean) msg.obj);
                        }

                    } else {
                        // A show requested while the page is not visible is dropped, with only a
                        // debug log.
                        TLog.d("UploadProgress", "Request show while page not visible !");
                    }
                } else {
                    if (progressDialog == null) {
                        progressDialog = new UploadProgressDialog(context);
                    }
                    if (cancelListener != null) {
                        progressDialog.setOnCancelListener(cancelListener);
                    }
                    if (msg.obj instanceof Boolean) {
                        progressDialog.showWithProgress((Boolean) msg.obj);
                    }
                }

            // 1: dismiss dialog
            } else if (msg.what == 1) {
                dismissDialog();
            // 2: show failure message, then dismiss
            } else if (msg.what == 2) {
                if (msg.obj instanceof String) {
                    // The toast uses the stored context, and no toast appears when obj is not a
                    // String.
                    UiUtil.showToastWithDuration(context, (String) msg.obj, false);
                }
                dismissDialog();
            // 3: update progress
            } else if (msg.what == 3) {
                // A progress value that arrives before the dialog exists or after it is dismissed
                // is dropped.
                if (msg.obj instanceof Integer && progressDialog != null) {
                    progressDialog.setProgress((Integer) msg.obj);
                }
            }
        }
    };


    public UploadProgress(Context context) {
        this.context = context;
    }

    /**
     * The reference is cleared after dismissing, so the next show creates a new dialog.
     */
    private void dismissDialog() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

}
