/*
 * Replaces ProgressDialog's layout with view_progress_dialog: a message, a ProgressBar shown by
 * default, and an icon whose AnimationDrawable background can be swapped in. Static factories
 * configure cancelling and optionally show the dialog. A Handler timeout can call a listener and
 * then dismiss it.
 */
package com.tencent.qt.sns.views;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.tencent.qt.sns.R;

public final class QTProgressDialog extends ProgressDialog {
	
	/**
	 * setCanceledOnTouchOutside(false) must follow setCancelable, because the override below sets
	 * touch-outside cancelling to match cancelable.
	 */
	public static QTProgressDialog create(Context context, CharSequence message,
                                          boolean cancelable, OnCancelListener cancelListener) {
		QTProgressDialog dialog = new QTProgressDialog(context, R.style.mmalertdialog);
		dialog.setMessage(message);
		dialog.setCancelable(cancelable);
		dialog.setOnCancelListener(cancelListener);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}
	
	public static QTProgressDialog createAndShow(Context context, CharSequence message,
			boolean cancelable, OnCancelListener cancelListener) {
		QTProgressDialog dialog = create(context, message, cancelable, cancelListener);
		dialog.show();
		return dialog;
	}

	
	/**
	 * This returns null and shows nothing when the context is a finishing Activity. The timeout is
	 * in seconds, so 2.5 gives 2500 ms.
	 */
	public static QTProgressDialog showWithTimeout(Context context, CharSequence message, float timeout) {
		QTProgressDialog dialog = null;
		if (!(context instanceof Activity) || !((Activity) context).isFinishing()) {
			dialog = create(context, message, true, null);
			dialog.show();
			dialog.dismissAfter(timeout);
		}
		return dialog;
	}
	
	public static interface QTXProgressDialogTimeoutListener {
	    public void onTimeout(QTProgressDialog dlg);
	}
	
	/**
	 * timeoutRunnable calls this before dismissing.
	 */
	QTXProgressDialogTimeoutListener timeoutListener;
	
    private Context context;
    private TextView messageView;
    private ImageView iconView;
    private View contentView;
    private AnimationDrawable animation;
	private ProgressBar progressBar;
    
	Handler handler = new Handler();
	Runnable timeoutRunnable = new Runnable() {
		@Override
		public void run() {
			if (timeoutListener != null) {
				timeoutListener.onTimeout(QTProgressDialog.this);
			}
			dismiss();
		};
	};
	
	@Override
	public void show() {
		super.show();
	}
	
	/**
	 * The first call hides the ProgressBar and takes the icon's background, which must be an
	 * AnimationDrawable. Later calls reuse it.
	 */
	public void showWithAnimation() {
		if (animation == null) {
	    	animation = (AnimationDrawable) iconView.getBackground();
	    	progressBar.setVisibility(View.GONE);
	    	iconView.setVisibility(View.VISIBLE);
		}
		super.show();
		animation.start();
	}
	
    private QTProgressDialog(Context context, int theme) {
        super(context, theme);
        this.context = context;
		// Views are inflated here, before onCreate, so setMessage works on a dialog that hasn't
		// been shown yet.
		contentView = View.inflate(this.context, R.layout.view_progress_dialog, null);
		messageView = (TextView) contentView.findViewById(R.id.tv_progress_msg);
	    iconView = (ImageView) contentView.findViewById(R.id.iv_progress_icon);
		progressBar = (ProgressBar) contentView.findViewById(R.id.pb_loading);
		progressBar.setVisibility(View.VISIBLE);
    	iconView.setVisibility(View.GONE);

		setCanceledOnTouchOutside(true);
    }

    public void dismissAfter(float seconds) {
    	// Clearing the pending run first means only the latest timeout fires.
    	handler.removeCallbacks(timeoutRunnable);
    	handler.postDelayed(timeoutRunnable, (long) (seconds * 1000));
    }
    
    @Override
    public final void dismiss() {
    	// Any exception from dismissing is swallowed; the timeout is removed before super.dismiss
    	// runs.
		if (handler != null) {
			handler.removeCallbacks(timeoutRunnable);
		}
    	try {
    		super.dismiss();
			// The animation is stopped only in the icon mode that showWithAnimation set up.
			if (animation != null && iconView.getVisibility() == View.VISIBLE) {
				animation.stop();
			}
    	} catch (Exception e) {
    		// ignored
    	}
    }
    
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(contentView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));
        // The window is widened to fill the parent and wraps the content's height, overriding the
        // theme's size.
        WindowManager.LayoutParams params = getWindow().getAttributes();
        params.width = LinearLayout.LayoutParams.FILL_PARENT;
        params.height = LinearLayout.LayoutParams.WRAP_CONTENT;
        onWindowAttributesChanged(params);
    }
    
    @Override
    public final void setCancelable(boolean cancelable) {
        super.setCancelable(cancelable);
        // Touch-outside cancelling always follows cancelable.
        setCanceledOnTouchOutside(cancelable);
    }
   
    @Override
    public final void setMessage(CharSequence message) {
		// The text goes to the custom TextView, bypassing ProgressDialog's own message view.
		messageView.setText(message);
    }

}
