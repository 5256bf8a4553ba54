/*
 * Cover screen shown before playback. It adds a background color, a cover image when a URL is
 * given, a back button and a centered play icon, in that order, so each later child draws over the
 * earlier ones. Tapping play calls reOpen on the UIControllerListener at its current play
 * position, but only while a network is available. Tapping back reports BACK_CLICK in portrait or
 * exits full screen otherwise.
 */
package com.tencent.sns.player.uicontroller;

import android.content.Context;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tencent.common.util.NetWorkHelper;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.sns.R;
import com.tencent.sns.player.uicontroller.config.UIconfig;

public class OpenPlayerView extends FrameLayout {
	private Context mContext;
	private UIControllerListener mPlayerLis;
	private UIconfig.CONFIG mConfig;
	/* 封面图片url */
	private String mVideoImageUrl;

	public OpenPlayerView(Context context, UIControllerListener playerLis,
			String videoImageUrl, UIconfig.CONFIG playerConfig) {
		super(context);
		this.mContext = context;
		this.mPlayerLis = playerLis;
		this.mVideoImageUrl = videoImageUrl;
		// A null config is replaced by a default CONFIG, so the flag reads in initView need no
		// null check.
		if (playerConfig == null) {
			this.mConfig = new UIconfig.CONFIG();
		} else {
			this.mConfig = playerConfig;
		}
		// Field initializers run before this body, so mBackListener and mReOpneListener are set
		// when initView attaches them.
		initView();
	}

	private void initView() {
		// 背景色
		this.setBackgroundColor(getResources().getColor(R.color.common_color_1));

		// 获取封面图片
		if (!TextUtils.isEmpty(this.mVideoImageUrl)) {
			ImageView iconView = new ImageView(mContext);
			iconView.setScaleType(ImageView.ScaleType.CENTER_CROP);
			ImageLoader.getInstance().displayImage(this.mVideoImageUrl, iconView);
			this.addView(iconView, new FrameLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
		}
		
		// 返回键
		// 用户是否可以点击返回键
		ImageView backView = new ImageView(mContext);
		int x =  (int)(16 * Utils.sDensity); //横向填充
		int y =  (int)(x * 0.65); //纵向填充
		backView.setPadding(x, y, 0, 0);
		
		LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.gravity = Gravity.LEFT | Gravity.TOP;
		backView.setImageDrawable(setbg("ic_back_bg_player.png", "ic_back_bg_player_s.png", Utils.DIRECTORY.COMMON));
		backView.setScaleType(ImageView.ScaleType.CENTER);
		this.addView(backView, layoutParams);
		// Visibility is decided once, from the orientation at construction. mHaveBackLiteBtn
		// applies in portrait and mHaveBackBtn otherwise, and a later rotation does not re-run
		// this.
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
			if (mConfig.mHaveBackLiteBtn == true) {
				backView.setVisibility(View.VISIBLE);
			} else {
				backView.setVisibility(View.GONE);
			}
		} else {
			if (mConfig.mHaveBackBtn == true) {
				backView.setVisibility(View.VISIBLE);
			} else {
				backView.setVisibility(View.GONE);
			}
		}
		backView.setOnClickListener(mBackListener);
		
		CreatePlayUI();
	}

	private void CreatePlayUI(){
		ImageView playView = new ImageView(mContext);
		playView.setImageDrawable(Utils.DRAWABLEFROMASSETS(
				"control_open_play_icon.png", Utils.DIRECTORY.CONTROLLERBASE,
				mContext, 1.0f));
		playView.setScaleType(ImageView.ScaleType.CENTER);	
		LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		playView.setOnClickListener(mReOpneListener);

		FrameLayout.LayoutParams fl_params = new FrameLayout.LayoutParams(
				LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		fl_params.gravity = Gravity.CENTER;
		this.addView(playView, fl_params);
	}
	
	// 按状态组合背景图，传入的是图片的名字，res是图片所在的目录
	public StateListDrawable setbg(String normal, String selected,
			Utils.DIRECTORY res) {
		StateListDrawable bg = new StateListDrawable();
		float resolution;
		// Scale is 2/5 of density in portrait and 9/20 otherwise, for example 0.8 versus 0.9 at
		// density 2.0.
		if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT)
			resolution = (float) 2 * Utils.sDensity / 5;
		else
			resolution = (float) 9 * Utils.sDensity / 20;
		Drawable p_normal = Utils.DRAWABLEFROMASSETS(normal, res, mContext,
				resolution);
		Drawable p_selected = Utils.DRAWABLEFROMASSETS(selected, res, mContext,
				resolution);
		// Pressed and selected load the same image, but as separate drawables.
		Drawable p_pressed = Utils.DRAWABLEFROMASSETS(selected, res, mContext,
				resolution);
		// StateListDrawable uses the first added state set that matches, so pressed is tested
		// first. EMPTY_STATE_SET, added last, is the fallback.
		bg.addState(PRESSED_ENABLED_STATE_SET, p_pressed);// 点击效果
		bg.addState(ENABLED_FOCUSED_STATE_SET, p_selected);// 选中效果
		bg.addState(ENABLED_STATE_SET, p_normal); // 获有效果
		bg.addState(FOCUSED_STATE_SET, p_selected);// 获焦效果
		bg.addState(EMPTY_STATE_SET, p_normal);// 空效果
		return bg;
	}
	

	View.OnClickListener mBackListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			// 点击了返回键
			if (Utils.getScreenOrientation(mContext) == Configuration.ORIENTATION_PORTRAIT) {
				if (mPlayerLis != null) {
					mPlayerLis.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
				}
			} else {
				// 退出全屏
				if (mPlayerLis != null) {
					mPlayerLis.exitFullScreen();
				}
			}
		}
	};
	
	/* 点击重播按钮，回调此处 */
	View.OnClickListener mReOpneListener = new OnClickListener() {
		@Override
		public void onClick(View v) {
			if (mPlayerLis != null) {
				// Taps with no network available are silently ignored.
				if (NetWorkHelper.isNetworkAvailable(mContext)) {
					// getPlayPostion's value is truncated to int before reOpen, and the other
					// three arguments are passed as null.
					mPlayerLis.reOpen((int) mPlayerLis.getPlayPostion(), null,
							null, null);
				}
			}
		}
	};
}
