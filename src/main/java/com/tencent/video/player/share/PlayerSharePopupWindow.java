/*
 * Side panel with a brightness bar, a media-volume bar and an optional share grid. Although it
 * extends PopupWindow, all content lives in an inner PopupWindow that show and dismiss drive, and
 * the outer window only receives the anchor. Brightness is kept in static savedBrightness, shared
 * by all instances. It is filled from the system setting when unset (-1) and updated while the
 * user drags. On dismissal it is written back to the system setting and reset to -1. The volume
 * bar reads and writes the music stream and resyncs when volume keys reach the content view.
 */
package com.tencent.video.player.share;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.media.AudioManager;
import android.provider.Settings;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.PopupWindow;
import android.widget.SeekBar;

import com.tencent.qt.alg.util.DeviceManager;
import com.tencent.video.player.R;

import java.util.ArrayList;
import java.util.List;

public class PlayerSharePopupWindow extends PopupWindow {

	private Context context;
	
	private LayoutInflater inflater;
	
	private View contentView;
	private View anchorView;
	
	private GridView shareGrid;
	private ShareItemAdapter shareAdapter;
	private AudioManager audioManager;
	private SeekBar brightnessSeekBar, voiceSeekBar;
	private PopupWindow popupWindow;
	
	 private int maxVolume,currentVolume;
	 /**
	  * -1 means not captured. Because the field is static, a value saved by one panel is reused by
	  * the next until dismissal resets it.
	  */
	 private static int savedBrightness = -1;
	
	private List<ShareInfo> createShareItems() {
		List<ShareInfo> shareInfos = new ArrayList<ShareInfo>();
		ShareInfo sInfo = new ShareInfo();
		sInfo.setName("朋友圈");
		sInfo.setIconResId(R.drawable.player_share_friends_icon);
		// Entries are added in grid order. Each type number is stored as the cell's tag by the
		// adapter.
		sInfo.setShareType(1);
		shareInfos.add(sInfo);
		
		sInfo = new ShareInfo();
		sInfo.setName("微信好友");
		sInfo.setIconResId(R.drawable.player_share_weixin_icon);
		sInfo.setShareType(2);
		shareInfos.add(sInfo);
		
		sInfo = new ShareInfo();
		sInfo.setName("QQ");
		sInfo.setIconResId(R.drawable.player_share_qq_friend);
		sInfo.setShareType(3);
		shareInfos.add(sInfo);
		
		sInfo = new ShareInfo();
		sInfo.setName("QQ空间");
		sInfo.setIconResId(R.drawable.player_share_qzone_icon);
		sInfo.setShareType(4);
		shareInfos.add(sInfo);
		return shareInfos;
	}
	
	
	@SuppressLint("InflateParams") 
	public PlayerSharePopupWindow(Context ctx,final View anchorView, final AdapterView.OnItemClickListener itemListener,boolean showShare) {
		super(anchorView);
		this.context = ctx;
		this.anchorView = anchorView;
		inflater = LayoutInflater.from(ctx);
		contentView = inflater.inflate(R.layout.player_share_list, null);
		
		// Focus is requested so that volume key events reach the key listener set below.
		contentView.setFocusable(true);
		contentView.setFocusableInTouchMode(true);
		
		initPopupWindow();
		
		initBrightnessBar();
		initVoiceBar();
		if(showShare){
			// When showShare is false, the grid is never bound and itemListener is unused.
			initShareGrid(itemListener);
		}
		
		contentView.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				switch (keyCode) {
				case KeyEvent.KEYCODE_VOLUME_UP:
				case KeyEvent.KEYCODE_VOLUME_DOWN:
					updateVolumeProgress();
					break;
				default:
					break;
				}
				// Returning false leaves the key unhandled, so the system still changes the
				// volume. The listener runs for both press and release events.
				return false;
			}
		});
	}
	
	private void initPopupWindow(){
		// Fixed 300dp wide, full height, and shown at the right edge by show().
		popupWindow = new PopupWindow(contentView, DeviceManager.dpToPx(context, 300), WindowManager.LayoutParams.MATCH_PARENT);
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// A fully transparent background, so only the inflated content is visible.
		popupWindow.setBackgroundDrawable(dw);
		popupWindow.update();
		
		 popupWindow.setInputMethodMode(INPUT_METHOD_NEEDED);
		//设置点击窗口外边窗口消失  
		popupWindow.setTouchable(true);  
		popupWindow.setOutsideTouchable(true); 

		popupWindow.setFocusable(true);
		//设置窗口的出入动画  
		popupWindow.setAnimationStyle(R.style.player_popwindow_anim_style);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			
			@SuppressLint("ClickableViewAccessibility")
			@Override
			public boolean onTouch(View view, MotionEvent event) {
				boolean result = false;
				// Only touches outside the window close it, and they are consumed. All other
				// touches pass through to the content.
				if (event.getAction()== MotionEvent.ACTION_OUTSIDE) {
					popupWindow.dismiss();
					result = true;
				}
				return result;
			}
		});
		
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			
			@Override
			public void onDismiss() {
				// Every dismissal path, including outside touches, ends here and writes the saved
				// brightness back.
				restoreBrightness();
			}
		});
	}
	
	/**
	 * 初始化亮度设置栏
	 */
	private void initBrightnessBar(){
		brightnessSeekBar = (SeekBar) contentView.findViewById(R.id.seek_bar_brightness);
		// 255 matches the 0–255 system brightness scale, so progress maps directly to setting
		// values.
		brightnessSeekBar.setMax(255);
		
		if(savedBrightness == -1){
			// getBrightness falls back to 255 if the setting cannot be read.
			savedBrightness = getBrightness();
		}
		brightnessSeekBar.setProgress(savedBrightness);
		
		brightnessSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				// Switches automatic brightness to manual (0) on the first drag, then sets the
				// window to the bar's current position.
				int mode = getBrightnessMode();
				boolean autoBrightMode = (mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC ? true
						: false);
				if (autoBrightMode) {
					setBrightnessMode(0);
				}
				setWindowBrightness(seekBar.getProgress());
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Programmatic setProgress calls, such as the initial one above, do not change the
                // window or the saved value.
                if (fromUser) {
                	savedBrightness = progress;
                	setWindowBrightness(progress);
                }
			}
		});
	}
	
	/**
	 * 将声音调节条同步为当前媒体音量
	 */
	public void updateVolumeProgress() {
		  if(audioManager == null){
			// Created lazily in case this runs before initVoiceBar has set the manager.
			audioManager = (AudioManager) context
				          .getSystemService(Context.AUDIO_SERVICE);  
		  }
	      // Before initVoiceBar runs, voiceSeekBar is null and only the manager lookup happens.
	      if (voiceSeekBar != null) {
	          try {
	              currentVolume = audioManager
	                      .getStreamVolume(AudioManager.STREAM_MUSIC);
	              voiceSeekBar.setProgress(currentVolume);
	          } catch (Exception e) {
	              e.printStackTrace();
	          }
	      }
  }
	
	/**
	 * 初始化声音调节栏
	 */
	private void initVoiceBar(){
		voiceSeekBar = (SeekBar) contentView.findViewById(R.id.seek_bar_voice);
		audioManager = (AudioManager) context
				          .getSystemService(Context.AUDIO_SERVICE);  
		
        maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Bar range equals the stream's own range, so progress is a volume index with no scaling.
        voiceSeekBar.setMax(maxVolume);
        currentVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        voiceSeekBar.setProgress(currentVolume);
        
        voiceSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				// Runs for programmatic changes too, so setProgress in updateVolumeProgress writes
				// back the volume it just read. Flags 0 show no system volume UI.
				audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0); 
			}
		});              
	}
	
	private void initShareGrid(AdapterView.OnItemClickListener listener){
		shareGrid = (GridView) contentView.findViewById(R.id.share_grid);
		List<ShareInfo> shareItems = createShareItems();
		shareAdapter = new ShareItemAdapter(context, shareItems);
		shareGrid.setAdapter(shareAdapter);
		shareGrid.setOnItemClickListener(listener);
	}
	
	/**
	 * 获取屏幕的亮度模试
	 */
	public int getBrightnessMode() {
		// On failure this returns 0, the manual mode value, so autoBrightMode is false and the
		// mode is left alone.
		int brightnessMode = 0;
		try {
			brightnessMode = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS_MODE);

		} catch (Exception e) {
		}
		return brightnessMode;
	}

	/**
	 * 设置屏幕的亮度模试
	 */
	public void setBrightnessMode(int autoMode) {
		try {
			// Errors, such as lacking permission to write system settings, are swallowed, and the
			// mode then stays as it was.
			Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE,
					autoMode);

		} catch (Exception e) {
		}
	}

	/**
	 * 取得系统亮度,0-255
	 */
	public int getBrightness() {
		int sysBrightness = 255;
		try {
			sysBrightness = Settings.System.getInt(context.getContentResolver(),
					Settings.System.SCREEN_BRIGHTNESS);

		} catch (Exception e) {
		}
		return sysBrightness;
	}

	/**
	 * 设置窗口的亮度
	 */
	private void setWindowBrightness(float b) {
		try {
			Window img = ((Activity) context).getWindow();
			WindowManager.LayoutParams lp = img.getAttributes();
			// Converts 0–255 progress to the window's 0–1 fraction. For example, 128 becomes about
			// 0.502. Values of 0 or below become 1, giving about 0.0039, never 0. A context that
			// is not an Activity throws and is only logged.
			b = (b <= 0 ? 1 : b) / 255;
			lp.screenBrightness = b;
			img.setAttributes(lp);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * 隐藏亮度控件时恢复亮度到保存值
	 */
	private void restoreBrightness() {
		// Skips the write when nothing was captured (-1).
		if (savedBrightness >= 0 && savedBrightness <= 255) {
			try {
				Settings.System.putInt(context.getContentResolver(),
						Settings.System.SCREEN_BRIGHTNESS, savedBrightness);
				// Reset only after a successful write. If the write throws, the value is kept for
				// the next panel.
				savedBrightness = -1;
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	public void dismiss() {
		if(popupWindow != null){
			// Closes the inner window that holds the content. That triggers its dismiss listener
			// and so restores brightness.
			popupWindow.dismiss();
		}
	}

	public void show() {
		// Shown at the right of the anchor's window with no offset.
		popupWindow.showAtLocation(anchorView, Gravity.RIGHT, 0, 0);
	}
}
