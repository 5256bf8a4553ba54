/*
 * Builds the error overlay shown when playback fails. It has a back button at the top left, plus a
 * centred error message and an orange retry label under it. The message comes from network
 * availability and the model code, with "(model,what)" appended. Clicking back sends BACK_CLICK to
 * the listener in portrait, or exits full screen otherwise. Clicking retry reopens playback at the
 * current position, but only while the network is up. The back icon is a state-list drawable built
 * by setbg from asset images scaled by orientation.
 */
package com.tencent.sns.player.uicontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tencent.common.util.NetWorkHelper;
import com.tencent.sns.player.uicontroller.config.UIconfig;

public class Playerror extends FrameLayout
{
	private Context mContext;
	private UIControllerListener mPlayerLis;
	/**
	 * Never null after construction, because a default CONFIG replaces a null argument.
	 */
	private UIconfig.CONFIG mConfig;
	private int mWhat;
	/**
	 * Both values are shown to the user in the message suffix, and only mModel picks the message
	 * wording.
	 */
	private int mModel;
	
	/**
	 * Kept as a field so the back click handler can change its visibility after leaving full
	 * screen.
	 */
	ImageView mBack; 
	
	/**
	 * The whole view is built here, and initView calls lis at once, so a non-null listener is
	 * needed.
	 */
	public Playerror(Context context, int model, int what, int extra,
			String detail, Object info, UIControllerListener lis, UIconfig.CONFIG config)
	{
		super(context);
		mModel = model;
		mWhat = what;
		mContext = context;
		mPlayerLis = lis;
		if(config == null)
		{
			mConfig = new UIconfig.CONFIG();
		}else
		{
			mConfig = config;
		}
		// Runs last because initView reads mModel, mWhat, mContext, mPlayerLis and mConfig.
		initView();
	}
	
	private void initView()
	{
		Context appcontext = mContext;
		LinearLayout container = new LinearLayout(appcontext);
		container.setGravity(Gravity.CENTER);
		
		// One params object is passed to both text views and later gets a top margin before the
		// retry label is added.
		LinearLayout.LayoutParams p11 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p11.gravity = Gravity.CENTER;
		
		container.setOrientation(LinearLayout.VERTICAL);
		TextView errorMessg = new TextView(appcontext);
		errorMessg.setTextColor(Color.WHITE);
		
		mBack = new ImageView(appcontext);
		// Example: with density 2.0, padding is 32 px on the left and (int)(32 * 0.65) = 20 px on
		// top.
		int padding = (int)(16 * Utils.sDensity);
		mBack.setPadding(padding, (int)(padding * 0.65), 0, 0);
		mBack.setImageDrawable(setbg("ic_back_bg_player.png", 
				"ic_back_bg_player_s.png", Utils.DIRECTORY.COMMON));
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		p1.gravity = Gravity.TOP | Gravity.LEFT;
		
		mBack.setScaleType(ImageView.ScaleType.CENTER);
		addView(mBack, p1);
		// Portrait shows the back button per mHaveBackLiteBtn, any other orientation per
		// mHaveBackBtn.
		if(Utils.getScreenOrientation(mContext) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			if(mConfig.mHaveBackLiteBtn)
			{
				mBack.setVisibility(View.VISIBLE);
			}else
			{
				mBack.setVisibility(View.GONE);
			}
		}else
		{
			if(mConfig.mHaveBackBtn)
			{
				mBack.setVisibility(View.VISIBLE);
			}else
			{
				mBack.setVisibility(View.GONE);
			}
		}
		
		mBack.setOnClickListener(mBackListener);
		String errorText = "";

		// play type 4 does not depend on the network
		if (mPlayerLis.getVideoInfoUI().getmPlayType() != 4
				&& !NetWorkHelper.isNetworkAvailable(mContext)) {
			errorText = "你的网络已经断开，请检查网络设置";
		} else {
			// Only model 102 gets the "not available for playback" wording. Model 101 and every
			// other code get the generic load-failure text.
			if (mModel == 101) {
				errorText = "视频加载失败,请稍后重试";
			} else if (mModel == 102) {
				errorText = "节目暂时不提供播放";
			} else {
				errorText = "视频加载失败,请稍后重试";
			}
		}
		// Example: model 102 and what 5 give a message ending in "(102,5)".
		errorText = errorText + "(" + mModel + "," + mWhat + ")";
		errorMessg.setText(errorText);
		
		container.addView(errorMessg, p11);
		
		TextView open = new TextView(appcontext);
		open.setTextColor(Color.rgb(0xff, 0x70, 0x00));
		open.setText("点击重试");
		
		// Sizes in dip are 13 and 13 in portrait, and 14 for the message and 15 for the retry
		// label otherwise.
		if(Utils.getScreenOrientation(mContext) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			errorMessg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
			open.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 13);
		}else
		{
			errorMessg.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 14);
			open.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 15);
		}
		
		open.setOnClickListener(mReOpneListener);
		
		p11.topMargin = (int) (5 * Utils.sDensity);
		container.addView(open, p11);
		
		LinearLayout.LayoutParams containerp = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		containerp.gravity = Gravity.CENTER;
		container.setVisibility(View.VISIBLE);
		addView(container, containerp);
	}
	
	OnClickListener mBackListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(Utils.getScreenOrientation(mContext) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
			{
				if(mPlayerLis != null)
				{
					mPlayerLis.UIClickResponse(UIconfig.RESPANSESTATE.BACK_CLICK);
				}
			}else
			{
				if(mPlayerLis != null)
				{
					// The view is not rebuilt after leaving full screen, so the portrait rule
					// (mHaveBackLiteBtn) is applied by hand here.
					mPlayerLis.exitFullScreen();
					if(mConfig.mHaveBackLiteBtn)
					{
						mBack.setVisibility(View.VISIBLE);
					}else
					{
						mBack.setVisibility(View.GONE);
					}
					
				}
			}
		}
	};
	
	OnClickListener mReOpneListener = new OnClickListener()
	{
		
		@Override
		public void onClick(View v)
		{
			if(mPlayerLis != null )
			{
				// Offline clicks do nothing, and the error view stays as it is.
				if(NetWorkHelper.isNetworkAvailable(mContext))
				{
					// The position in ms is narrowed from long to int. Null url, vid and ad list
					// are passed.
					mPlayerLis.reOpen((int)mPlayerLis.getPlayPostion(),null,null,null);
				}
			}
		}
	};

	public StateListDrawable setbg(String picName, String pressedpic, Utils.DIRECTORY dir)
	{
		StateListDrawable drawable = new StateListDrawable();
		float rota ;
		// Scale example at density 3.0: portrait gives 2 * 3 / 5 = 1.2, landscape gives 9 * 3 / 20
		// = 1.35.
		if (Utils.getScreenOrientation(mContext) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			rota = 2 * Utils.sDensity / 5;
		} else
		{
			rota = 9 * Utils.sDensity / 20;
		}
		Drawable nor = Utils.DRAWABLEFROMASSETS(picName,dir, mContext, rota);
		Drawable focous = Utils.DRAWABLEFROMASSETS(pressedpic,dir, mContext, rota);
		// Pressed and focused both use the pressed image, and only the plain states use picName.
		Drawable pressed = Utils.DRAWABLEFROMASSETS(pressedpic, dir, mContext, rota);
		// StateListDrawable picks the first state set that matches, so pressed comes before plain
		// enabled and EMPTY_STATE_SET comes last as the catch-all.
		drawable.addState(View.PRESSED_ENABLED_STATE_SET, pressed);
		drawable.addState(View.ENABLED_FOCUSED_STATE_SET, focous);
		drawable.addState(View.ENABLED_STATE_SET, nor);
		drawable.addState(View.FOCUSED_STATE_SET, focous);
		drawable.addState(View.EMPTY_STATE_SET, nor);
		return drawable;
	}
}
