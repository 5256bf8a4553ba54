/*
 * Prompt asking the user to rate the app. One button declines, and the other opens the store page
 * for this package; both close the screen and log an MTA event. popupId comes from the launching
 * intent and is reported hidden to the popup manager when the screen finishes or is destroyed.
 */
package com.tencent.qt.sns.activity.setting;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.view.View;

import com.tencent.common.mta.MtaHelper;
import com.tencent.component.base.CFActivity;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.common2.IntentBuilder;
import com.tencent.qtcf.step.CFContext;

public class CommentNoticeActivity extends CFActivity implements View.OnClickListener {

    @Override
    protected int getLayoutResId() {
    	return R.layout.activity_comment_activity;
    }
    
    @Override
	protected void setupContent() {
		super.setupContent();
		// Defaults to 0 when the intent has no popup_id.
		popupId = getIntent().getIntExtra("popup_id", 0);
	}
    
    private int  popupId;
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.button1:
			finish();
			MtaHelper.traceEvent("残忍拒绝评价");
			break;
		case R.id.button2:
			Intent intent = IntentBuilder.buildMarketIntent(getPackageName());
			// A device with no store app throws ActivityNotFoundException. The toast covers that
			// case and the screen still closes.
			try {
				startActivity(intent);
			} catch (ActivityNotFoundException e) {
				UIUtil.showToast(activity, "未找到市场", false);
			}
			finish();
			MtaHelper.traceEvent("点击评价次数");
			break;
		default:
			break;
		}
		
	}
	/**
	 * finish and onDestroy both report the popup hidden, so the manager hears of it even when the
	 * activity is destroyed without finish being called.
	 */
	@Override
	public void onDestroy() {
		    //移除弹窗
			CFContext.getPopupManager().notifyPopupHidden(popupId);
			super.onDestroy();
	}
    
	@Override
	public void finish() {
		// 移除弹窗
		CFContext.getPopupManager().notifyPopupHidden(popupId);
		super.finish();
	}

}
