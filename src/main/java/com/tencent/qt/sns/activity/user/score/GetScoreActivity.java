/*
 * Shows the screen for claiming points, with three claim buttons and one button that opens
 * GiveScoreActivity. On each resume it asks CFPointProfile for the current user's task statuses in
 * the current zone and gives each button a claimable or done look. A claim click sends a
 * CFPointProfile request and shows a progress dialog only when the request was started. Results
 * are handled on the UI thread: success updates the button, shows the reward dialog and posts a
 * ScoreChangeEvent, and failure shows a toast for the reason.
 */
package com.tencent.qt.sns.activity.user.score;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.Button;

import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.ResultListener;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.InjectUtil;
import com.tencent.qt.sns.ui.common.util.InjectView;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.ZoneManager;

public class GetScoreActivity extends TitleBarActivity {
	/**
	 * InjectUtil fills these fields in initLayout, so they stay null until then, and initData,
	 * which uses them, must run after it.
	 */
	@InjectView(viewId = R.id.button1)
	private Button firstButton;
	@InjectView(viewId = R.id.button2)
	private Button secondButton;
	@InjectView(viewId = R.id.button3)
	private Button thirdButton;
	@InjectView(viewId = R.id.button4)
	private Button fourthButton;

	public static void start(Context context) {
		context.startActivity(new Intent(context, GetScoreActivity.class));
	}
	
	@Override
	public void initContentView() {
		super.initContentView();
		// onLoadData does nothing here; it is a protected hook that a subclass can use to load
		// data once the content view exists.
		onLoadData();
	}
	
	protected void onLoadData() {
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The status is asked for again on every resume, so coming back from the give screen or
		// from another app shows current button states.
		CFPointProfile profile = new CFPointProfile();
		profile.getScoreState(AuthorizeSession.getInstance().getUuid(), ZoneManager.getInstance().getCurrentZone(), new CFPointProfile.OnScoreStateListener() {			
			@Override
			public void onScoreState(int dailyStatus, int activeStatus,	int rebornStatus, int inviteStatus, int beInvitedStatus) {
				updateButtonState(firstButton, rebornStatus, "领取", "已领取");
				updateButtonState(secondButton, activeStatus, "领取", "已领取");
				updateButtonState(thirdButton, inviteStatus, "领取", "已领取");
				updateButtonState(fourthButton, beInvitedStatus, "赠送", "已赠送");
			}
		});
		
	}

	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	protected void initLayout() {
		super.initLayout();
		InjectUtil.injectViews(this, this);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.activity_get_score;
	}

	@Override
	protected void initData() {
		super.initData();
		
		setTitle("收取积分");
		
		// The give-points section shows only in zone 1. Any other zone hides it with GONE, so it
		// takes no layout space.
		if( ZoneManager.getInstance().getCurrentZone() != 1 ) {
			findViewById(R.id.ll_give_score).setVisibility(View.GONE);
		}
		
		firstButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CFPointProfile profile = new CFPointProfile();
				// The call returns whether the request went out. Only then is the progress dialog
				// shown, and only the callbacks below dismiss it.
				if( profile.getDailyBetScore(AuthorizeSession.getInstance().getUuid(), ZoneManager.getInstance().getCurrentZone(), new ResultListener<Integer, CFPointProfile.GetScoreReason>() {
					
					@Override
					public void onSuccess(final Integer result) {
						// If the activity is finishing or destroyed, the result is dropped and no
						// view or dialog of a dead window is touched.
						if (!isFinishingOrDestroyed()) {
							// Views must be changed on the UI thread, so the result handling is
							// posted there.
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									// Status 0 gives the done look at once, without waiting for
									// the next status query in onResume.
									updateButtonState(firstButton, 0, "领取", "已领取");
									showScoreDialog(result, null);
									// The event goes through NotificationCenter so that other
									// subscribers can refresh the score they show.
									notifyScoreChanged();
								}
							});
						}
					}
					
					@Override
					public void onError(ResultListener.ErroType erroType, final CFPointProfile.GetScoreReason reason) {
						if (!isFinishingOrDestroyed()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									// ALREADY_GET and TASK_NOT_FINISHED each get their own toast.
									// Any other reason, null included, gets the generic failure
									// toast.
									if(CFPointProfile.GetScoreReason.ALREADY_GET == reason) {
										UIUtil.showToast(GetScoreActivity.this, "积分已经领取!", false);
									} else if(CFPointProfile.GetScoreReason.TASK_NOT_FINISHED == reason) {
										UIUtil.showToast(GetScoreActivity.this, "任务未完成，无法领取!", false);
									} else {
										UIUtil.showToast(GetScoreActivity.this, "领取失败！", false);
									}
								}
							});
						}

					}
				}) ) {
					showProgressDialog();
				}
			}
		});
		
		secondButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CFPointProfile profile = new CFPointProfile();
				// This is the same request, progress and result flow as the first button, but it
				// uses the active-score request and updates the second button.
				if(profile.getActiveScore(AuthorizeSession.getInstance().getUuid(), ZoneManager.getInstance().getCurrentZone(), new ResultListener<Integer, CFPointProfile.GetScoreReason>() {
					
					@Override
					public void onSuccess(final Integer result) {
						if (!isFinishingOrDestroyed()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									updateButtonState(secondButton, 0, "领取", "已领取");
									showScoreDialog(result, null);
									notifyScoreChanged();
								}
							});
						}
					}
					
					@Override
					public void onError(ResultListener.ErroType erroType, final CFPointProfile.GetScoreReason reason) {
						if (!isFinishingOrDestroyed()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									if(CFPointProfile.GetScoreReason.ALREADY_GET == reason) {
										UIUtil.showToast(GetScoreActivity.this, "积分已经领取!", false);
									} else if(CFPointProfile.GetScoreReason.TASK_NOT_FINISHED == reason) {
										UIUtil.showToast(GetScoreActivity.this, "任务未完成，无法领取!", false);
									} else {
										UIUtil.showToast(GetScoreActivity.this, "领取失败！", false);
									}
								}
							});
						}
						
					}
				}) ) {
					showProgressDialog();
				}
			}
		});
		
		thirdButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				CFPointProfile profile = new CFPointProfile();
				// This is the same flow again, using the reborn-score request and updating the
				// third button.
				if(profile.getRebornScore(AuthorizeSession.getInstance().getUuid(), ZoneManager.getInstance().getCurrentZone(), new ResultListener<Integer, CFPointProfile.GetScoreReason>() {
					
					@Override
					public void onSuccess(final Integer result) {
						if (!isFinishingOrDestroyed()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									updateButtonState(thirdButton, 0, "领取", "已领取");
									showScoreDialog(result, null);
									notifyScoreChanged();
								}
							});
						}
						
					}
					
					@Override
					public void onError(ResultListener.ErroType erroType, final CFPointProfile.GetScoreReason reason) {
						if (!isFinishingOrDestroyed()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									dismissProgressDialog();
									if(CFPointProfile.GetScoreReason.ALREADY_GET == reason) {
										UIUtil.showToast(GetScoreActivity.this, "积分已经领取!", false);
									} else if(CFPointProfile.GetScoreReason.TASK_NOT_FINISHED == reason) {
										UIUtil.showToast(GetScoreActivity.this, "任务未完成，无法领取!", false);
									} else {
										UIUtil.showToast(GetScoreActivity.this, "领取失败！", false);
									}
								}
							});
						}
						
					}
				}) ) {
					showProgressDialog();
				}
			}
		});
		
		fourthButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The fourth button claims nothing; it only opens the give screen.
				openGiveScore();
			}
		});
	}
	
	/**
	 * 通知积分已变化
	 */
	private void notifyScoreChanged() {
		NotificationCenter.getInstance().post(new ScoreChangeEvent());
	}
	
	/**
	 * 打开赠送积分
	 */
	private void openGiveScore() {
		GiveScoreActivity.start(GetScoreActivity.this);
	}
	
	/**
	 * Example: status 1 makes the button enabled with white text and canGetTxt. Status 0, or any
	 * other value, disables it with orange text and doneTxt. A null button is left alone.
	 */
	private void updateButtonState(Button btn, int status, String canGetTxt, String doneTxt) {
		if (null != btn) {
			if (1 == status) {
				btn.setEnabled(true);
				btn.setTextColor(this.getResources().getColor(R.color.white));
				btn.setText(canGetTxt);
			}else {
				btn.setEnabled(false);
				btn.setTextColor(this.getResources().getColor(R.color.common_orange_color));
				btn.setText(doneTxt);
			}
		}
	}
	
	private void showScoreDialog(int finishCount, DialogInterface.OnClickListener listener) {
		// This runs from posted runnables, so the activity may have begun finishing in the
		// meantime; the dialog is shown only on a live window.
		if(!this.isFinishingOrDestroyed()) {
			PromptNoBGDialog dialog = new PromptNoBGDialog(this.activity);
			// The dialog is not cancelable, so only its confirm button closes it. Both callers
			// pass a null listener, so confirm just cancels the dialog.
			dialog.setCancelable(false);
			dialog.setConfirmListener(listener);
			// setCoinCount picks the coin image and sets a text, and setContent then replaces that
			// text. For 15, the image is the 11–20 bucket and the text shown is 15 followed by the
			// points suffix.
			dialog.setCoinCount(finishCount);
			dialog.setContent(finishCount+"积分");
			dialog.show();
		}
	}
}
