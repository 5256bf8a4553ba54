/*
 * Builds a centered panel with a music-volume slider and a screen-brightness slider, both on a
 * 0..1000 scale, plus a text button labelled 关注 whose visibility depends on UIconfig.CONFIG. The
 * constructor reads the music stream's maximum and current volume from AudioManager, builds the
 * views, then has ScreenBrightnessUtil refresh brightness for the host Activity. Volume is written
 * to the system only when a drag ends. Brightness is previewed on the window while dragging and
 * handed to ScreenBrightnessUtil on release. Each user interaction restarts a 5-second delayed
 * DEALVIEW message on the shared Handler, and the sliders are resynced to system values whenever
 * the view becomes visible.
 */
package com.tencent.sns.player.uicontroller.playerController;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.media.AudioManager;
import android.os.Handler;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.AndroidNewApi;
import com.tencent.sns.player.uicontroller.UIControllerListener;
import com.tencent.sns.player.uicontroller.Utils;
import com.tencent.sns.player.uicontroller.config.UIconfig;
import com.tencent.video.player.uicontroller.playerController.ScreenBrightnessUtil;

public class ShowMoreView extends LinearLayout{

	private Context mContext;
	/**
	 * Receives the delayed DEALVIEW message, and its owner decides what that message does; when
	 * null, resetMessage posts nothing.
	 */
	private Handler mHandler;
	/**
	 * Told about clicks on the 关注 button; when null, that button neither notifies nor restarts the
	 * countdown.
	 */
	private UIControllerListener mLis;
	private ImageView mLuminanceLeft;
	private SeekBar mLuminanceSeekbar;
	private ImageView mLuminanceRight;
	private ImageView mLightLeft;
	private SeekBar mLightSeekbar;
	private ImageView mLightRight;
	private TextView mConnect;
	/**最大音量*/
	private int maxVolume;
	/**
	 * Volume read once in the constructor and used only for the volume slider's starting position;
	 * later syncs read AudioManager again.
	 */
	private int mCurrentVolume;
	/**
	 * Stays 0 when the setting is missing, because the exception is only printed.
	 */
	private int screenMode; 
	private UIconfig.CONFIG mConfig;
	private LinearLayout mShowMoreLayout;
    private AudioManager mAudioManager;
	/**
	 * What code of the Handler message that every interaction removes and re-posts 5000 ms ahead,
	 * so at most one is pending at a time.
	 */
	private static final int DEALVIEW = 8;
	/**
	 * The context must be an Activity, because the brightness helpers cast mContext to Activity
	 * and would throw ClassCastException otherwise.
	 */
	public ShowMoreView(Context context,UIControllerListener lis,Handler handler,UIconfig.CONFIG config) {
		super(context);
		mLis = lis;
		mHandler = handler;
		mContext = context;
		mConfig = config;    
        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        maxVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        mCurrentVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        try{
        	screenMode = Settings.System.getInt(mContext.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE);
        }catch (Settings.SettingNotFoundException e) {
        	e.printStackTrace();      	
		}
        // initView needs maxVolume and mCurrentVolume, so both are read before it runs.
        initView();
		recoverByScreenBrightnessValue();
	}
	private void initView(){
		//全部布局
		mShowMoreLayout = new LinearLayout(mContext);
		mShowMoreLayout.setGravity(Gravity.RIGHT);
		mShowMoreLayout.setOrientation(LinearLayout.VERTICAL);
		//空点屏幕就进行进入消失倒计时
		mShowMoreLayout.setOnClickListener(mLisTodo);
		//第一排布局
		LinearLayout luminanceRowLayout = new LinearLayout(mContext);
		luminanceRowLayout.setGravity(Gravity.CENTER);
		luminanceRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		//声音减小的图片
		mLuminanceLeft = new ImageView(mContext);
		AndroidNewApi.setBackgroundCompat(mLuminanceLeft, Utils.DRAWABLEFROMASSETS("control_icon_voice_down.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F));
		//声音增大的图片
		mLuminanceRight = new ImageView(mContext);
		AndroidNewApi.setBackgroundCompat(mLuminanceRight, Utils.DRAWABLEFROMASSETS("control_icon_voice_up.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F));
		//如果获取不到最大音量给一个初始值
		if(0==maxVolume){
			maxVolume = 255;
		}
		try {
			// Maps the volume onto the slider's 0..1000 range; with a current volume of 7 out of
			// 15, 7*1000/15 = 466.
			mLuminanceSeekbar = getSeekBar(mAudioLis,mCurrentVolume*1000/maxVolume);			
		} catch (OutOfMemoryError e) {
			// Returning here leaves mLuminanceSeekbar null and adds no rows to the panel.
			return;
		}
		//声音减小的图片布局
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int)(5*Utils.sDensity);
		layoutParams.rightMargin = (int)(5*Utils.sDensity);
		luminanceRowLayout.addView(mLuminanceLeft, layoutParams);
		//seekBar布局
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,0.5f);
		luminanceRowLayout.addView(mLuminanceSeekbar, layoutParams);
		//声音增大的图片布局
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int)(5*Utils.sDensity);
		layoutParams.rightMargin = (int)(5*Utils.sDensity);
		luminanceRowLayout.addView(mLuminanceRight, layoutParams);
		
		//调节音量布局
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int)(54*Utils.sDensity));
		layoutParams.leftMargin = (int)(5*Utils.sDensity);
		layoutParams.rightMargin = (int)(5*Utils.sDensity);
		mShowMoreLayout.addView(luminanceRowLayout,layoutParams);
		//分割线
		TextView dividerToLight = new TextView(mContext);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(2*Utils.sDensity));
		AndroidNewApi.setBackgroundCompat(dividerToLight, Utils.DRAWABLEFROMASSETS("control_line_heng.png", Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity));
		layoutParams.leftMargin = (int)(15*Utils.sDensity);
		layoutParams.rightMargin = (int)(15*Utils.sDensity);
		//第二排布局
		LinearLayout LightLayout = new LinearLayout(mContext);
		LightLayout.setGravity(Gravity.CENTER);
		LightLayout.setOrientation(LinearLayout.HORIZONTAL);
		//亮度减小的图片
		mLightLeft = new ImageView(mContext);
		AndroidNewApi.setBackgroundCompat(mLightLeft, Utils.DRAWABLEFROMASSETS("control_icon_light_down.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F));
		//亮度增大的图片
		mLightRight = new ImageView(mContext);
		AndroidNewApi.setBackgroundCompat(mLightRight, Utils.DRAWABLEFROMASSETS("control_icon_light_up.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F));
		//亮度调节的seekBar
		try {
			// Brightness is treated as 0..255; a brightness of 128 gives 128000/255 = 501 after
			// integer division.
			mLightSeekbar = getSeekBar(mBrightLis, getScreenBrightness()*1000/255);
		} catch (OutOfMemoryError e) {
		}
		//亮度减小的图片布局
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int)(5*Utils.sDensity);
		layoutParams.rightMargin = (int)(5*Utils.sDensity);
		LightLayout.addView(mLightLeft, layoutParams);
		//seekBar布局
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,0.5f);
		LightLayout.addView(mLightSeekbar, layoutParams);
		//亮度增大的图片布局
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		layoutParams.leftMargin = (int)(5*Utils.sDensity);
		layoutParams.rightMargin = (int)(5*Utils.sDensity);
		LightLayout.addView(mLightRight, layoutParams);
		
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT,
				(int)(54*Utils.sDensity));
		layoutParams.leftMargin = (int)(5*Utils.sDensity);
		layoutParams.rightMargin = (int)(5*Utils.sDensity);
		mShowMoreLayout.addView(LightLayout,layoutParams);
		//分割线
		TextView dividerToFavorite = new TextView(mContext);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(2*Utils.sDensity));
		AndroidNewApi.setBackgroundCompat(dividerToFavorite, Utils.DRAWABLEFROMASSETS("control_line_heng.png", Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity));
		layoutParams.leftMargin = (int)(15*Utils.sDensity);
		layoutParams.rightMargin = (int)(15*Utils.sDensity);
		//第三排布局
		//关注按钮布局
		LinearLayout favoriteRowLayout = new LinearLayout(mContext);
		favoriteRowLayout.setVisibility(View.INVISIBLE);
		favoriteRowLayout.setGravity(Gravity.CENTER);
		favoriteRowLayout.setOrientation(LinearLayout.HORIZONTAL);
		//关注按钮
		layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT,0.4f);
		layoutParams.gravity = Gravity.CENTER;
		mConnect = new TextView(mContext);
		mConnect.setCompoundDrawablesWithIntrinsicBounds(null, Utils.DRAWABLEFROMASSETS("control_icon_faverate.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F), null, null);
        mConnect.setText("关注");
        mConnect.setTextColor(Color.WHITE);
        mConnect.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 12);
        mConnect.setGravity(Gravity.CENTER);
        mConnect.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(mLis != null){
					mLis.UIClickResponse(UIconfig.RESPANSESTATE.ATTATION_CLICK);	
					// Only runs when mLis is non-null, so without a listener a click here does not
					// restart the countdown.
					resetMessage(DEALVIEW,5000L);
				}
			}
		});
		favoriteRowLayout.addView(mConnect, layoutParams);
		if(mConfig!=null){
			// With no watchlist the button becomes GONE, so it takes no space, and its listener is
			// cleared.
			if(!mConfig.mHaveWatchlist){
				mConnect.setVisibility(View.GONE);
				mConnect.setOnClickListener(null);
			}
		}
		//分割线
		TextView dividerToDownload = new TextView(mContext);
		layoutParams = new LayoutParams((int)(2*Utils.sDensity), LayoutParams.MATCH_PARENT);
		AndroidNewApi.setBackgroundCompat(dividerToDownload, Utils.DRAWABLEFROMASSETS("control_line_shu.png", Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity));
		layoutParams.topMargin = (int)(5*Utils.sDensity);
		layoutParams.bottomMargin = (int)(5*Utils.sDensity);
		favoriteRowLayout.addView(dividerToDownload, layoutParams);
		if(mConfig!=null){
			if(!mConfig.mHaveWatchlist){
				dividerToDownload.setVisibility(View.GONE);
			}
		}
		
		TextView dividerToFavorite2 = new TextView(mContext);
		layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, (int)(2*Utils.sDensity));
		AndroidNewApi.setBackgroundCompat(dividerToFavorite2, Utils.DRAWABLEFROMASSETS("control_line_heng.png", Utils.DIRECTORY.CONTROLLERBASE, mContext, Utils.sDensity));
		layoutParams.leftMargin = (int)(15*Utils.sDensity);
		layoutParams.rightMargin = (int)(15*Utils.sDensity);
		mShowMoreLayout.addView(dividerToFavorite2,layoutParams);
		
		// The panel gets a fixed size of 300x200 dp, centered inside this view.
		layoutParams = new LayoutParams((int)(300*Utils.sDensity),(int)(200*Utils.sDensity));
		setGravity(Gravity.CENTER);
		mShowMoreLayout.setGravity(Gravity.CENTER);
		addView(mShowMoreLayout, layoutParams);
		
		if(mConfig!=null){
			if(!mConfig.mHaveWatchlist){				
				// INVISIBLE rather than GONE, so the divider still keeps its 2 dp of height.
				dividerToFavorite2.setVisibility(INVISIBLE);
			}
		}
	}
	 /**重置屏幕亮度为用户设置默认*/
    private void recoverByScreenBrightnessValue()
    {
    	// Delegates to ScreenBrightnessUtil with the host Activity; it runs once, right after the
    	// views are built.
    	ScreenBrightnessUtil.refreshBrightness((Activity) mContext);
    }
	 /**
     * 根据亮度值设置本activity亮度值.
     */
	private void setScreenBrightnessValue(int value)
    {
		ScreenBrightnessUtil.setBrightness((Activity) mContext,value);
    }
	
	/**
	 * get App brightness
	 * @return brightness
	 */
	private int getScreenBrightness() {
		return ScreenBrightnessUtil.getBrightness((Activity) mContext);
	}
	/**
     * set currentActivity brightness
     *
     * */
	private void setScreenBrightness(float value){
		Window window = ((Activity)mContext).getWindow();
		WindowManager.LayoutParams lp = window.getAttributes();
		float valueF = value;
		// The window expects a fraction, so a level of 127 becomes about 0.498; this changes only
		// this window's brightness, not the system setting.
		lp.screenBrightness = valueF / 255.0f;
		window.setAttributes(lp);
	}
	//调节音量监听器
	OnSeekBarChangeListener mAudioLis = new OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar,
 	                                      int progress, boolean fromUser)
        {
        }
            
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            
        }
            
        public void onStopTrackingTouch(SeekBar seekBar)
        {
            // Reverses the 0..1000 mapping with truncation: progress 466 with a maximum of 15
            // gives 6990/1000 = 6, so a round trip can lose one step. Flags 0 asks for no system
            // volume UI.
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC,  
                                seekBar.getProgress() * maxVolume / 1000, 0);
            AndroidNewApi.setBackgroundCompat(mLuminanceLeft, Utils.DRAWABLEFROMASSETS("control_icon_voice_down.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F));
            // Restarts the countdown after each completed volume drag.
            resetMessage(DEALVIEW,5000L);

        }
    };
    //调节亮度监听器
    OnSeekBarChangeListener mBrightLis = new OnSeekBarChangeListener()
    {
        public void onProgressChanged(SeekBar seekBar,
 	                                      int progress, boolean fromUser)
        {
        	// This previews brightness on the window while dragging. Any level below 1 is raised
        	// to 1.
        	if(!fromUser)
        		return;
        	// Progress 500 gives 127500/1000 = 127; progress 2 gives 0, which is raised to 1.
        	setScreenBrightness(Math.max(1, seekBar.getProgress()*255/1000));
        }
            
        public void onStartTrackingTouch(SeekBar seekBar)
        {
            
        }
            
        // When the drag ends, the level is passed to setScreenBrightnessValue, using the same
        // 0..1000 to 0..255 mapping with levels below 1 raised to 1. Any failure is logged, not rethrown.
        public void onStopTrackingTouch(SeekBar seekBar)
        {
        	TLog.i("ShowMoreView","onStopTrackingTouch ");
        	try{
                int level = Math.max(1, seekBar.getProgress() * 255/1000);
                setScreenBrightnessValue(level);
        		// Reached only when setting the brightness did not throw, so on failure the
        		// countdown is not restarted.
        		resetMessage(DEALVIEW,5000L);
        	}catch (Throwable e)
            {
            	TLog.printStackTrace(e);
            }  
        }
    }; 
	
	/**
	 * Builds a slider on a 0..1000 scale, with asset-based track and thumb images and the given
	 * listener attached last.
	 */
	private SeekBar getSeekBar(OnSeekBarChangeListener lis,int currentValue){
		SeekBar seekbar = new SeekBar(mContext);
		seekbar.setPadding((int)(10*Utils.sDensity), 0, (int)(10*Utils.sDensity), 0);
		seekbar.setMinimumHeight((int)(3*Utils.sDensity));
		seekbar.setIndeterminate(false);
		// Assumes the platform's default progress drawable is a LayerDrawable; each layer is
		// replaced according to its id.
		LayerDrawable layer = (LayerDrawable) seekbar.getProgressDrawable();
        Drawable[] drawableList = new Drawable[layer.getNumberOfLayers()];
        for (int i = 0; i < layer.getNumberOfLayers(); i++)
        {
            switch (layer.getId(i))
            {
                case android.R.id.background:
                    // The background and secondaryProgress layers use the same image, so secondary
                    // progress looks like the empty track.
                    drawableList[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png",Utils.DIRECTORY.COMMON,mContext,Utils.sDensity*3F/2F);
                    break;
                case android.R.id.progress:
                	Drawable seekBar = layer.getDrawable(i);
                	Drawable progressDrawable = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_progress.9.png",Utils.DIRECTORY.COMMON,mContext,Utils.sDensity*3F/2F);
                	// ClipDrawable shows a left-anchored share of the image in proportion to its
                	// level (0..10000), and copying the default layer's level keeps the current
                	// fill.
                	ClipDrawable clipDrawable = new ClipDrawable(progressDrawable,Gravity.LEFT,ClipDrawable.HORIZONTAL);
                	clipDrawable.setLevel(seekBar.getLevel());
                    drawableList[i] = clipDrawable;
                    break;
                case android.R.id.secondaryProgress:
                	drawableList[i] = Utils.DRAWABLEFROMASSETS("setting_bright_seekbar_background_1.9.png",Utils.DIRECTORY.COMMON,mContext,Utils.sDensity*3F/2F);
                    break;
            }
        }

        // Any layer whose id matches none of the three cases stays null in the new LayerDrawable.
        seekbar.setProgressDrawable(new LayerDrawable(drawableList));
		seekbar.setFocusable(true);
        Drawable buJinThumb = Utils.DRAWABLEFROMASSETS("control_seekbar_btn.png",Utils.DIRECTORY.CONTROLLERBASE,mContext,Utils.sDensity/2F);
		seekbar.setThumb(buJinThumb);
		// setMax must come before setProgress, or a value such as 501 would be clamped to the
		// default maximum of 100.
		seekbar.setMax(1000);
		seekbar.setProgress(currentValue);
		if(null!=buJinThumb){
			// Offsetting by half the thumb's width lets the thumb's center reach both ends of the
			// track.
			seekbar.setThumbOffset(buJinThumb.getIntrinsicWidth()/2);
		}
		// 通过反射关闭 SeekBar 的仅不确定模式
		Utils.setFieldValue(seekbar,"mOnlyIndeterminate",new Boolean(false));
		// Attached after setProgress, so building the slider fires no listener callbacks.
		seekbar.setOnSeekBarChangeListener(lis);
		return seekbar;
	}
	
	OnClickListener mLisTodo = new OnClickListener() {
		
		@Override
		public void onClick(View v) {
			// Any tap on empty panel space restarts the countdown.
			resetMessage(DEALVIEW,5000L);
		}
	};
	@Override
	protected void onVisibilityChanged(View changedView, int visibility) {
		// Resyncs both sliders with the current system volume and window brightness each time the
		// view is shown; these changes have fromUser false, so the brightness preview is not
		// triggered.
		if(visibility == View.VISIBLE) {
			int retVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mLuminanceSeekbar.setProgress(retVol * 1000 / maxVolume);
			mLightSeekbar.setProgress(getScreenBrightness() * 1000 / 255);
		}
		super.onVisibilityChanged(changedView, visibility);
	}
	/**
	 * Removing before posting keeps just one DEALVIEW pending, so each call pushes the deadline
	 * back to delayMillis from now.
	 */
	private void resetMessage(int DealView,long delayMillis){
		if(mHandler!=null){
			mHandler.removeMessages(DealView); 
			mHandler.sendEmptyMessageDelayed(DealView, delayMillis);			
		}
	}
	/**
	 * Refreshes only the volume slider, and only while the view is visible; the next
	 * onVisibilityChanged covers the hidden case.
	 */
	public void updateAudio() {
		if(getVisibility() == View.VISIBLE) {
			int retVol = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
			mLuminanceSeekbar.setProgress(retVol * 1000 / maxVolume);
		}
	}
}
