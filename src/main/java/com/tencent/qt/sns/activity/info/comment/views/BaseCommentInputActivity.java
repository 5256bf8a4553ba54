/*
 * Abstract comment-entry screen that inflates the input layout and keeps the send button enabled
 * only while the box holds text. On send it checks the trimmed length and a two-second throttle,
 * then passes the text to the subclass through submitComment. Touching the root layout hides the
 * keyboard, and the keyboard-hide callback then runs onCommentSent and finishes the activity, so
 * closing the keyboard closes the screen. Subclasses supply submitComment and may override
 * onCommentSent, showHint or setSendEnabled.
 */
package com.tencent.qt.sns.activity.info.comment.views;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.tencent.common.base.QTActivity;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.KeyboardObserverRelativeLayout;
import com.tencent.qt.sns.ui.common.SafeClickListener;
import com.tencent.qt.sns.ui.common.util.UIUtil;

public abstract class BaseCommentInputActivity extends QTActivity {

	private EditText inputEditText;
	private Button sendButton;
	private long lastSendTime;
	
	@Override
	protected int getLayoutId() {
		return R.layout.activity_comment_input;
	}

	@Override
	protected boolean supportsStatusBar() {
		return false;
	}

	@Override
	public void initContentView() {
		super.initContentView();

		KeyboardObserverRelativeLayout rootLayout = (KeyboardObserverRelativeLayout) findViewById(R.id.comment_content_layout);
		rootLayout.setKeyboardActionListener(new KeyboardObserverRelativeLayout.KeyboardActionListener() {
			@Override
			public void onKeyboardShow(int height) {
			}

			@Override
			public void onKeyboardHide() {
				// Both steps are posted through runOnUiThread so that finish runs on the main
				// thread, whatever thread reports the hide.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						onCommentSent();
						finish();
					}
				});
			}
		});
		rootLayout.setOnTouchListener(touchListener);
		sendButton = (Button) findViewById(R.id.btn_send);
		inputEditText = (EditText) findViewById(R.id.et_input_content);
		showHint(getIntent().getStringExtra("hint"));
		inputEditText.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// This tests the untrimmed text, so spaces alone enable the button; the click
				// handler then trims the text and rejects it with a toast.
				if (inputEditText.getText().toString().length() > 0) {
					sendButton.setEnabled(true);
				} else {
					sendButton.setEnabled(false);
				}
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
			
			@Override
			public void afterTextChanged(Editable s) { }
		});
		sendButton.setOnClickListener(new SafeClickListener() {

			@Override
			protected void onClicked(View v) {
				String commentInput = inputEditText.getText().toString().trim();
				int length = commentInput.length();
				// Works on the trimmed length: 0 is refused, 999 is accepted, and 1000 or more is
				// refused.
				if (length == 0) {
					UIUtil.showToast(activity, "请输入发表的内容", false);
				} else if (length >= 1000) {
					UIUtil.showToast(activity, "您输入的评论内容太长，请保持在1000字以内", false);
				} else if (System.currentTimeMillis() - lastSendTime > 2000) {
					submitComment(commentInput);
					lastSendTime  = System.currentTimeMillis();
					setSendEnabled(false);
				}
			}
		});
	}

	private View.OnTouchListener touchListener = new View.OnTouchListener() {
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			hideKeyboard();
			return true;
		}
	};

	protected abstract void submitComment(String s);

	protected void showHint(String hint) {
		inputEditText.setHint(hint);
	}

	protected void setSendEnabled(boolean enabled) {
		sendButton.setEnabled(enabled);
	}

	protected void onCommentSent() {

	}

	public void hideKeyboard() {
		UIUtil.hideSoftInput(this, inputEditText.getWindowToken());
	}
}
