/*
 * Hosts the player overlays and lets at most one main overlay be active at a time: the media
 * controller, error, completion or open view. Switching overlays calls removeAllViews, which also
 * drops loading, net hint and danmaku views until they are shown again. Most methods do nothing
 * unless mConfig.mHaveController is set. The controller's progress timer is skipped for play type
 * 1. setmActivityContext should come before startPlay, which hands that context to the controller.
 */
package com.tencent.sns.player.uicontroller;

import android.content.Context;
import android.content.pm.ActivityInfo;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.tencent.sns.player.uicontroller.config.UIconfig;
import com.tencent.sns.player.uicontroller.danmaku.DanmakuItem;
import com.tencent.sns.player.uicontroller.danmaku.DanmakuView;
import com.tencent.sns.player.uicontroller.playerController.api.ControllerViewFactoryCreate;
import com.tencent.sns.player.uicontroller.playerController.api.ILoading;
import com.tencent.sns.player.uicontroller.playerController.api.IMediaControllerView;

public class UIManager extends FrameLayout
{
	private Context mContext;
	private Context mActivityContext;
	/**
	 * Read once from the global UIconfig.mScheme, and only COMMON_STYLE builds a controller in
	 * initView or re-adds it in startPlay.
	 */
	private UIconfig.SCHEME mStyle;
	private UIControllerListener mPlayerLis;
	private OpenPlayerView mOpenPlayerView; 
	private int mModel;
	private int mWhat;
	private int mExtra;
	private String mDetail;
	private Object mInfo;
	private UIconfig.CONFIG mConfig;
	private VideoCompleteView mVideoCompleteView;

	private IMediaControllerView mMediaControllerView;
	private ILoading mLoading;
	private NetChangeHintView mNetHintView;
	private Playerror mPlayerror;
	private DanmakuView mDanmakuView;
	
	/**
	 * While true, ShowLoading and HideLoading do nothing.
	 */
	private Boolean mIsDlnaShowing = false;
	
	public UIManager(Context context,UIControllerListener lis, UIconfig.CONFIG config)
	{
		super(context);
		mContext = context;
		mStyle = UIconfig.mScheme;
		mPlayerLis = lis;
		if(config == null)
		{
			mConfig = new UIconfig.CONFIG();
		}else
		{
			mConfig = config;
		}
		initView(lis);
		
	}
	private void initView(UIControllerListener lis)
	{
		// Without a controller nothing is created, and showController returns early too.
		if (!mConfig.mHaveController)
		{
			return;
		}
		
		if (mStyle == UIconfig.SCHEME.COMMON_STYLE)
		{
			mMediaControllerView = (IMediaControllerView) ControllerViewFactoryCreate
					.createMediaControllerView(mContext, lis, true, mConfig);
			if (mMediaControllerView != null)
			{
				mMediaControllerView.addViewTo(this);
			}

		}

	}
	
	public void startPlay()
	{
		if (mStyle == UIconfig.SCHEME.COMMON_STYLE)
		{
			// Clears every overlay, including error, completion, open, loading, hint and danmaku,
			// before re-adding the controller.
			removeAllViews();
			
			if(mMediaControllerView == null || !mConfig.mHaveController)
			{
				return;
			}
			mMediaControllerView.addViewTo(this);
			// A null listener or null video info counts as "not type 1", so the timer starts.
			if(mPlayerLis == null || mPlayerLis.getVideoInfoUI() == null || 
					mPlayerLis.getVideoInfoUI().getmPlayType() != 1)
			{
				mMediaControllerView.playTimer();
			}
			// Gets whatever setmActivityContext stored, which is null if it was never called.
			mMediaControllerView.startInit(mActivityContext);
		}

	}
	
	public void stopPlay(boolean isResume)
	{
		// Both branches stop the timer under the same play-type test, but the non-resume branch
		// also needs COMMON_STYLE.
		if (isResume)
		{
			if ((mMediaControllerView == null) || !mConfig.mHaveController)
			{
				return;
			}
			if((mPlayerLis == null || mPlayerLis.getVideoInfoUI() == null || 
					mPlayerLis.getVideoInfoUI().getmPlayType() != 1)&&
					mMediaControllerView != null)
			{
				mMediaControllerView.stopTimer();
			}
		} else
		{
			if (mStyle == UIconfig.SCHEME.COMMON_STYLE)
			{
				if ((mMediaControllerView == null) || !mConfig.mHaveController)
				{
					return;
				}
				if((mPlayerLis == null || mPlayerLis.getVideoInfoUI() == null || 
						mPlayerLis.getVideoInfoUI().getmPlayType() != 1)&&
						mMediaControllerView != null)
				{
					mMediaControllerView.stopTimer();
				}

			}
			
		}
	}
	
	/**
	 * The error details are recorded even when no controller is configured, before the early
	 * return.
	 */
	public void playerror(int model, int  what, int extra, String detail, Object info)
	{
		mModel = model;
		mWhat = what;
		mExtra = extra;
		mDetail = detail;
		mInfo = info;
		if (!mConfig.mHaveController)
		{
			return;
		}
		if (mMediaControllerView != null)
		{
			mMediaControllerView.stopTimer();
		}
		// Replaces all children, so the error view becomes the only overlay.
		removeAllViews();
		mPlayerror = new Playerror(mContext, model, what, extra, detail, info, mPlayerLis, mConfig);
		addView(mPlayerror);
	}
	
	public void playComplete(boolean isComplete)//如果正常播放完
	{
		if (!mConfig.mHaveController)
		{
			return;
		}
		
		if (mMediaControllerView != null)
		{
			mMediaControllerView.stopTimer();
		}
		// Completion replaces all children, as playerror does.
		removeAllViews();
		mVideoCompleteView = new VideoCompleteView(mContext,mPlayerLis,mConfig,isComplete);
		addView(mVideoCompleteView);
	}
	
	public void openPlayer(String whatLabel)
	{
		if (!mConfig.mHaveController)
		{
			return;
		}
		if (mMediaControllerView != null)
		{
			mMediaControllerView.stopTimer();
		}
		// Open view replaces all children, as playerror does.
		removeAllViews();
		mOpenPlayerView = new OpenPlayerView(mContext, mPlayerLis,whatLabel,mConfig);
		addView(mOpenPlayerView);
	}
	
	/**
	 * Removes only the open view. The field stays set, and removeView is a no-op if the view is no
	 * longer a child.
	 */
	public void removeOpenView()
	{
		if(mOpenPlayerView != null)
		{
			removeView(mOpenPlayerView);
		}
	}
	
	public void removeErrorView()
	{
		if(mPlayerror != null)
		{
			removeView(mPlayerror);
		}
	}
	
	public void removeCompleteView()
	{
		if(mVideoCompleteView != null)
		{
			removeView(mVideoCompleteView);
		}
	}
	/**
	 * 网络变化提示信息显示
	 */
	public void showNetHint()
	{
		if (!mConfig.mHaveController)
		{
			return;
		}
		
		// Created once and reused on later calls.
		if(mNetHintView == null )
		{
			mNetHintView = new NetChangeHintView(mContext,mPlayerLis);
		}
		
		if(mNetHintView != null)
		{
			// Removing before adding moves the hint to the top and avoids adding a view that
			// already has a parent.
			removeView(mNetHintView);
			addView(mNetHintView);
			mNetHintView.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * 删除网络变化提示view
	 */
	public void removeNetHintView()
	{
		if(mNetHintView != null)
		{
			removeView(mNetHintView);
		}
	}
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return super.onTouchEvent(event);
	}
	
	/**
	 * Clears all overlays without adding the completion view, and only when a controller exists.
	 */
	public void tryPlayComplete()
	{
		if (mMediaControllerView != null && mConfig.mHaveController)
		{
			if((mPlayerLis == null || mPlayerLis.getVideoInfoUI() == null || 
					mPlayerLis.getVideoInfoUI().getmPlayType() != 1)&&
					mMediaControllerView != null)
			{
				mMediaControllerView.stopTimer();
			}
			removeAllViews();
		}
	}
	
	public void ShowLoading()
	{
		if(!mIsDlnaShowing)
		{
			if(mLoading == null )
			{
				
				// Type 2 is the default when no video info is available. The loading view is
				// created once, so later type changes are not applied.
				int type = 2;
				if(mPlayerLis != null && mPlayerLis.getVideoInfoUI() != null)
				{
					type = mPlayerLis.getVideoInfoUI().getmPlayType();
				}
				mLoading = (ILoading) ControllerViewFactoryCreate.createLoading(mContext,type);
			}
			
			if(mLoading != null)
			{
				// Removing before adding brings the loading view to the front and avoids a double
				// parent.
				mLoading.removeViewFrom(this);
				mLoading.addViewTo(this);
				mLoading.setViewVisibility(View.VISIBLE);
				mLoading.start();
			}
		}
	}
	
	public void HideLoading()
	{
		if(!mIsDlnaShowing && mLoading != null)
		{
			mLoading.setViewVisibility(View.GONE);
			mLoading.stop();
			mLoading.removeViewFrom(this);
		}
	}
	
	public void hideController() {
		if (mConfig.mHaveController && mMediaControllerView != null) {
			mMediaControllerView.setViewVisibility(View.GONE);
		}
	}
	
	/**
	 * Creates the controller lazily with the given full-screen flag, or otherwise updates the
	 * existing one and shows it.
	 */
	public void showController(boolean isFull)
	{
		if(!mConfig.mHaveController)
		{
			return;
		}
		if(mMediaControllerView == null )
		{
			mMediaControllerView = (IMediaControllerView) ControllerViewFactoryCreate
					.createMediaControllerView(mContext, mPlayerLis, isFull, mConfig);
			if (mMediaControllerView != null)
			{
				mMediaControllerView.addViewTo(this);
			}
		}else
		{
			
			mMediaControllerView.updateView(isFull);
			mMediaControllerView.setViewVisibility(View.VISIBLE);	
		}
	}
	
	public void preparedDanmu(boolean flag)
	{
		if (mMediaControllerView != null)
		{
			mMediaControllerView.preparedDanmu(flag);
		}
	}

	public void startPlayDanmu()
	{
		// Danmaku shows only outside portrait, and only when the controller reports danmu open.
		// show() runs just once, on creation.
		if(mMediaControllerView != null && mMediaControllerView.isDanmuOpen() && Utils.getScreenOrientation(mContext) != ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
		{
			if(mDanmakuView == null)
			{
				mDanmakuView = new DanmakuView(mContext);
				mDanmakuView.show();
			}else
			{
				removeView(mDanmakuView);
			}
			if(mDanmakuView != null)
			{
				// Index 0 places the danmaku layer beneath every other child.
				addView(mDanmakuView, 0);
				mDanmakuView.setVisibility(View.VISIBLE);
			}
		}
	}
	
	public void stopPlayDanmu()
	{
		if(mDanmakuView != null)
		{
			mDanmakuView.setVisibility(View.GONE);
		}
	}
	
	public void notifyDanmuMessage(String messge, int color)
	{
		if(mConfig.mHaveDanmu && mDanmakuView != null && mDanmakuView.getVisibility() == View.VISIBLE)
		{
			// Newlines become spaces so each item renders on one line. Items use the view's
			// current width and text size 20.
			messge = messge.replace("\n", " ");
			DanmakuItem item = new DanmakuItem(mContext, messge, mDanmakuView.getWidth());
			item.setTextSize(20);
			item.setTextColorValue(color);
			mDanmakuView.addItem(item);
		}
	}
	
	/**
	 * When it returns true, it also calls dealview on the controller as a side effect.
	 */
	public boolean isFixController()
	{
		if(mMediaControllerView != null && mMediaControllerView.isFixController())
		{
			mMediaControllerView.dealview();
			return true;
		}else
		{
			return false;
		}
	}

	/**
	 * Call only after a controller view exists, because it is used without a null check.
	 */
	public void setListener(UIControllerListener mPlayerLis)
	{
		this.mPlayerLis = mPlayerLis;
		mMediaControllerView.setListener(mPlayerLis);
	}
	
	/**
	 * Like stopTimer, this needs a created controller view.
	 */
	public void playTimer()
	{
		mMediaControllerView.playTimer();
	}
	
	public void stopTimer()
	{
		mMediaControllerView.stopTimer();
	}

	public void setmActivityContext(Context mActivityContext)
	{
		this.mActivityContext = mActivityContext;
	}
	
	/**
	 * Returns false when there is no controller, or when the controller does not handle the event.
	 */
	public boolean dealOntouch(MotionEvent event)
	{
		if(mMediaControllerView != null && mMediaControllerView.dealTouch(event))
		{
			return true;
		}else
		{
			return false;
		}
	}
	
	/**
	 * Pause, resume and like are forwarded only when a controller exists.
	 */
	public void pausePlaying()
	{
		if(mMediaControllerView != null)
		{
			mMediaControllerView.pausePlaying();
		}
	}
	
	public void resumePlaying()
	{
		if(mMediaControllerView != null)
		{
			mMediaControllerView.resumePlaying();
		}
	}
	
	public void setLike(boolean flag)
	{
		if(mMediaControllerView != null)
		{
			mMediaControllerView.setLike(flag);
		}
	}
}
