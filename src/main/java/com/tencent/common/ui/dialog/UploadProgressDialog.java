/*
 * A ProgressDialog with its own layout that holds two panels: one with a progress bar and one with
 * a looping frame animation and a message. The views are looked up only in onCreate, which the
 * platform runs on the first show, so every method checks them for null before that. Each show
 * switches to the animated panel, starts the animation and, when showProgress is set, resets the
 * text to 0%. Later setProgress calls move the bar and update the text only while showProgress is
 * true. The animation is stopped on cancel, on dismiss and whenever a cancel listener is set. The
 * cancel button calls the stored listener directly and then dismisses.
 */
package com.tencent.common.ui.dialog;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.gpcd.framework.lol.R;

public class UploadProgressDialog extends ProgressDialog {

    private View progressLayout;
    private View withoutProgressLayout;
    private AnimationDrawable animationDrawable;
    private TextView messageView;
    private DialogInterface.OnCancelListener cancelListener;
    private ProgressBar progressBar;
    private boolean showProgress = true;

    public UploadProgressDialog(Context context) {
        super(context, R.style.mmalertdialog);
        // Touching outside is allowed here, but onCreate turns it off on the first show, so from
        // then on only the back key or the cancel button closes the dialog.
        setCanceledOnTouchOutside(true);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.upload_progress);
        progressLayout = findViewById(R.id.progress_layout);
        messageView = (TextView) findViewById(R.id.tv_msg);
        withoutProgressLayout = findViewById(
                R.id.without_progress_layout);// without loading Animation layout
        ImageView loadingPost = (ImageView) findViewById(com.tencent.uicomponent.R.id.progress_anim);
        // The image's drawable must be an AnimationDrawable, otherwise the cast throws.
        animationDrawable = (AnimationDrawable) loadingPost.getDrawable();
        progressBar = (ProgressBar) findViewById(R.id.progressBar1);
        setCanceledOnTouchOutside(false);
        setCancelable(true);
        findViewById(R.id.btn_cancel).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {
                        // The button calls the listener itself and then dismisses, which does not
                        // go through cancel(), so the listener runs once per click.
                        if (cancelListener != null) {
                            cancelListener.onCancel(UploadProgressDialog.this);
                        }
                        dismiss();
                    }
                });
        // On the first show this runs inside super.show, and show() then runs it a second time.
        showLoadingState();
    }

    @Override
    public void setOnCancelListener(DialogInterface.OnCancelListener listener) {
        super.setOnCancelListener(listener);
        // A copy of the listener is kept because the cancel button needs to call it directly.
        cancelListener = listener;
        // Setting a listener stops a running animation, and the next show starts it again.
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }

    /**
     * The flag must be set before show so that showLoadingState and later setProgress calls see
     * it.
     */
    public void showWithProgress(boolean showProgress) {
        this.showProgress = showProgress;
        show();
    }

    public void showLoadingState() {
        // The first argument applies to the progress-bar panel and the second to the animated
        // panel, so loading hides the bar and shows the animation.
        setLayoutVisibility(View.GONE, View.VISIBLE);

        if (animationDrawable != null) {
            TLog.log("UploadProgressDialog", "setProgressLayoutViewVisiable running:" + animationDrawable.isRunning());
            animationDrawable.start();
        }
        if (showProgress && messageView != null) {
            messageView.setText("上传中  0%");
        }
    }

    @Override
    public void show() {
        // super.show runs onCreate on the first call, so the views exist by the time
        // showLoadingState uses them.
        super.show();
        showLoadingState();
    }

    public void setLayoutVisibility(int loading, int withOutLoading) {
        if (progressLayout != null) {
            progressLayout.setVisibility(loading);
        }
        if (withoutProgressLayout != null) {
            withoutProgressLayout.setVisibility(withOutLoading);
        }
    }

    @Override
    public void setProgress(int progress) {
        // When the percentage is hidden, progress is ignored entirely. Otherwise, progress 42
        // moves the bar to 42 and the text to the upload-in-progress label followed by 42%.
        if (showProgress && progressBar != null) {
            progressBar.setProgress(progress);
            if (messageView != null) {
                messageView.setText("上传中 " + progress + "%");
            }
        }
    }

    @Override
    public int getProgress() {
        // Before onCreate has found the bar, the value falls back to the superclass's own
        // progress.
        return progressBar != null ? progressBar.getProgress() : super
                .getProgress();
    }

    @Override
    public void setSecondaryProgress(int secondaryProgress) {
        if (progressBar != null) {
            progressBar.setSecondaryProgress(secondaryProgress);
        }
    }
    @Override
    public void cancel() {
        // The superclass cancel notifies the listener given to setOnCancelListener. The animation
        // is stopped afterwards.
        super.cancel();
        TLog.log("UploadProgressDialog","cancel animationDrawable run: " + (animationDrawable!=null&&animationDrawable.isRunning()));
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
        // super.cancel has already sent the cancel to the listener given to setOnCancelListener.
    }

    @Override
    public void dismiss() {
        // The animation is stopped after dismissal, so a dialog shown again restarts it through
        // showLoadingState.
        super.dismiss();
        TLog.log("UploadProgressDialog","dismiss animationDrawable run: " + (animationDrawable!=null&&animationDrawable.isRunning()));
        if (animationDrawable != null) {
            animationDrawable.stop();
        }
    }
}
