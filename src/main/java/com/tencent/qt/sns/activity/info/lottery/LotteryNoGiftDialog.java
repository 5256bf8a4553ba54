/*
 * Shows a borderless notice dialog with a message and optional confirm and cancel buttons. The
 * constructor sets the layout and wires the close and cancel buttons to dismiss. setContent then
 * fills the message, the labels and the confirm action, after construction.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;

public class LotteryNoGiftDialog extends Dialog {
	
	private TextView tipsText;

	public LotteryNoGiftDialog(Context context) {
		this(context, R.style.CfNoBorderDialogTheme, R.layout.dialog_lottery_notice_tip);
	}
	
	private LotteryNoGiftDialog(Context context, int theme, int layoutId) {
		super(context, theme);
		initView(context, layoutId);
	}

	
	/**
	 * An empty tips string keeps the layout's own text. An empty label hides its button. The
	 * confirm listener is attached only when onClick is non-null, and cancel's dismiss comes from
	 * initView.
	 */
	public void setContent(String tips, String confirmText, String cancelText, View.OnClickListener onClick) {
		if(!StringUtil.isEmpty(tips)) {
			tipsText.setText(tips);
		}
		
		TextView notNowBtn = (TextView) findViewById(R.id.bt_cancel);
		if(!StringUtil.isEmpty(cancelText)) {
			notNowBtn.setVisibility(View.VISIBLE);
			notNowBtn.setText(cancelText);
		} else {
			notNowBtn.setVisibility(View.GONE);
		}
		
		TextView confirmBtn = (TextView) findViewById(R.id.bt_comfirm);
		if(!StringUtil.isEmpty(confirmText)) {
			confirmBtn.setVisibility(View.VISIBLE);
			confirmBtn.setText(confirmText);
			if(onClick != null) {
				confirmBtn.setOnClickListener(onClick);
			}
		} else {
			confirmBtn.setVisibility(View.GONE);
		}
	}
	
	private void initView(Context context, int layoutId){
		setContentView(layoutId);
		
		tipsText = (TextView) findViewById(R.id.tv_tips);
		
		View closeButton = findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});

		// Cancel is wired once here, so setContent only sets its label and visibility.
		View notNowBtn = findViewById(R.id.bt_cancel);
		notNowBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				closeDialog();
			}
		});

	}
	
	private void closeDialog(){
		dismiss();
	}
}
