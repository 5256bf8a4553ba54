/*
 * Dialog showing a coin image, a line of text and a single confirm button, used to display a
 * reward amount. Every constructor binds the views in initView, so the setters can be called right
 * after construction.
 */
package com.tencent.qt.sns.activity.user.score;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.tencent.qt.sns.R;
import com.tencent.uicomponent.RoundedImage.RoundedImageView;

public class PromptNoBGDialog extends Dialog {
	private Button confirmButton;
	private DialogInterface.OnClickListener confirmListener;
	private TextView contentText;
	private RoundedImageView coinImage;

	public PromptNoBGDialog(Context context) {
		// The one-argument constructor uses this theme. The cancelable constructor passes no
		// theme, so Dialog uses the context's default.
		this(context, R.style.CfNoBorderDialogTheme);
	}

	public PromptNoBGDialog(Context context, int theme) {
		super(context, theme);
		initView(context);
	}

	public PromptNoBGDialog(Context context, boolean cancelable,
			OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
		initView(context);
	}
	
	public void setCoinCount(int count) {
		contentText.setText(count + "金币");
		// Buckets by count: up to 10, 11–20, 21–50, 51–80, then 81 and above. For example, 30
		// picks clip_50, while 0 or a negative count picks clip_10.
		int bg = count < 11 ? R.drawable.cfic_clip_10 : count < 21 ? R.drawable.cfic_clip_20
				: count < 51 ? R.drawable.cfic_clip_50 : count < 81 ? R.drawable.cfic_clip_80 : R.drawable.cfic_clip_100;
		coinImage.setImageResource(bg);
	}
	
	public void setContent(String content) {
		contentText.setText(content);
	}
	
	public void setConfirmListener(DialogInterface.OnClickListener listener) {
		this.confirmListener = listener;
	}

	private void initView(Context context) {
		setContentView(R.layout.dialog_img_as_bg);
		this.confirmButton = ((Button) findViewById(R.id.button1));
		contentText = (TextView) findViewById(R.id.tv_content);
		coinImage = (RoundedImageView) findViewById(R.id.iv_coin);
		this.confirmButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The dialog is cancelled before the listener runs. The -1 passed to it is
				// DialogInterface.BUTTON_POSITIVE.
				PromptNoBGDialog.this.cancel();
				if (PromptNoBGDialog.this.confirmListener != null)
					PromptNoBGDialog.this.confirmListener.onClick(
							PromptNoBGDialog.this, -1);
			}
		});
	}
}
