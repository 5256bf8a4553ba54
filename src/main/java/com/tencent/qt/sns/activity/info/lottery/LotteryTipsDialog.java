/*
 * Explains how to earn lottery chances in a dialog with an invite item, an optional tips line and
 * two action buttons. The constructor inflates the layout and wires the close, invite and sign-in
 * buttons. Callers then set the title, the invite numbers and the tips text before show, as
 * LotteryInfoActivity does.
 */
package com.tencent.qt.sns.activity.info.lottery;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.utils.ViewUtil;
import com.tencent.qtcf.step.CFContext;

public class LotteryTipsDialog extends Dialog {

	private TextView titleText;

	private TextView tipsText;
	
	/**
	 * Host page kept for the buttons: the invite button finishes it and the sign-in button starts
	 * MainActivity from it.
	 */
	private Activity activity;

	public static interface OnClickListener{
		public void onClick(Dialog dialog, boolean hasSelectedItem, GameAreaEx area);
	}

	public LotteryTipsDialog(Activity context) {
		this(context, R.style.CfNoBorderDialogTheme, R.layout.dialog_lottery_tips);
	}

	private LotteryTipsDialog(Activity context, int theme, int layoutId) {
		super(context, theme);
		initView(context, layoutId);
	}

	/**
	 * LotteryInfoActivity passes gift.inviteNeeded and gift.maxInviteLotteryNum; for 3 and 2 the
	 * lines read "1 成功邀请3人参与活动" and "每月最多获得2次".
	 */
	public void setInviteInfo(int maxInvite, int maxTimesPerMonth) {
		TextView title = (TextView)findViewById(R.id.tv_invite_item_title);
		TextView desc = (TextView)findViewById(R.id.tv_invite_item_desc);
		title.setText(String.format("1 成功邀请%d人参与活动", maxInvite));
		desc.setText(String.format("每月最多获得%d次", maxTimesPerMonth));
	}
	
	public void setTitleText(String text) {
		titleText.setText(text);
	}

	public void setTipsText(String text) {
		View viewRoot = findViewById(R.id.dialog_root_view);
		// A null or empty text hides the tips line and shrinks the root to 165 dp; any other text
		// shows the line at 205 dp, which leaves 40 dp for it.
		if(StringUtil.isEmpty(text)) {
			tipsText.setVisibility(View.GONE);
			ViewUtil.setHeight(viewRoot, DeviceManager.dpToPx(CFContext.getContext(), 165.0F));
		} else {
			tipsText.setVisibility(View.VISIBLE);
			tipsText.setText(text);
			ViewUtil.setHeight(viewRoot, DeviceManager.dpToPx(CFContext.getContext(), 205.0F));
		}
	}

	private void initView(Activity context, int layoutId){
		this.activity = context;
		setContentView(layoutId);
		
		titleText = (TextView) findViewById(R.id.title);
		
		tipsText = (TextView) findViewById(R.id.tv_tips);
		
		View closeButton = findViewById(R.id.btn_close);
		closeButton.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				closeDialog();
			}
		});
		
		View inviteBtn = findViewById(R.id.btn_go_invite);
		inviteBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Dismisses the dialog before finishing the host page, so the dialog does not
				// outlive its window.
				if(activity != null) {
					dismiss();
					
					activity.finish();
				}
			}
		});
		
		View loginBtn = findViewById(R.id.btn_go_signin);
		loginBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// FLAG_ACTIVITY_CLEAR_TOP removes screens above an existing MainActivity in the
				// task. The extra asks MainActivity to open its left fragment. This dialog is
				// dismissed first.
				if(activity != null) {
					dismiss();
					Intent intent = new Intent(activity, MainActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intent.putExtra("KEY_OPEN_LEFT_FRAGMENT", true);
					activity.startActivity(intent);
				}
			}
		});
	}

	private void closeDialog(){
		dismiss();
	}
}
