/*
 * Title-bar activity that hosts comment entry through the library's CommentInputHelper. Its inner
 * subclass sends toasts to UIUtil and drives a progress dialog: the dialog is created in
 * onInputReady, shown with a message in showMessage, and dismissed in onInputEnabled and onClose.
 * The helper is closed in onDestroy.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.app.Activity;

import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.wegame.comment.input.CommentInputHelper;
import com.tencent.wegame.common.ui.keyboard.ResetCopyActionEditText;

public class CommentInputActivity extends TitleBarActivity {

	/**
	 * Static, so it is shared by every instance and must be set before initContentView runs; it
	 * stays set until a caller clears it.
	 */
	public static boolean darkTheme = false;

	private CommentInputHelperImpl inputHelper;

	@Override
	public void initContentView() {
		setContentView(R.layout.comment_input_layout);
		inputHelper = new CommentInputHelperImpl();
		inputHelper.init(this);
		if (darkTheme) {
			inputHelper.applyDarkTheme();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The null check covers destruction before initContentView has created the helper.
		if (inputHelper != null) {
			inputHelper.close();
		}
	}

	private class CommentInputHelperImpl extends CommentInputHelper {

		private QTProgressDialog progressDialog;

		@Override
		public void init(Activity activity) {
			super.init(activity);
		}

		@Override
		protected void showToast(String toast) {
			UIUtil.showToast(activity, toast, false);
		}

		@Override
		protected void onInputReady() {
			progressDialog = QTProgressDialog.create(activity, "", true, null);
		}

		@Override
		protected void showMessage(String message) {
			// Skips showing once the helper is closed or the activity is finishing, so the dialog
			// is not opened on a window that is going away.
			if (!isClosed() && !CommentInputActivity.this.isFinishingOrDestroyed()) {
				progressDialog.setMessage(message);
				progressDialog.show();
			}
		}

		@Override
		protected void onInputEnabled() {
			// Relies on onInputReady having created the dialog first.
			progressDialog.dismiss();
		}

		@Override
		protected void onClose() {
			progressDialog.dismiss();
			progressDialog.cancel();
		}

		private void applyDarkTheme() {
			activity.findViewById(R.id.InputRelativeLayout).setBackgroundResource(R.color.common_color_17);
			ResetCopyActionEditText et = (ResetCopyActionEditText) activity.findViewById(R.id.et_input_content);
			et.setBackgroundResource(R.drawable.comment_input_banner_text_banner_dark);
			et.setTextColor(CommentInputActivity.this.getResources().getColor(R.color.common_color_12));
			et.setHintTextColor(CommentInputActivity.this.getResources().getColor(R.color.common_color_2));
		}
	}
}
