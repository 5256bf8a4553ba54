/*
 * Static UI helpers: vibration, a single reused custom toast, a foreground check,
 * screen-width-based bitmap decoding, and a bottom action-sheet popup. showToast depends on
 * isAppInForeground and reuses the toast kept in lastToast. decodeBitmap sizes its sample from
 * getScreenWidth and then decodes through decodeSampledBitmap. Most helpers log failures and do
 * not throw.
 */
package com.tencent.qt.qtl.ui.util;

import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaPlayer;
import android.os.Looper;
import android.os.Vibrator;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.base.BaseApp;
import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.util.ResCloser;
import com.tencent.uicomponent.R;

import java.io.InputStream;
import java.util.List;

public class UIUtil {
    public interface NoticeDialogViewClickListener
    {
        public void onClick(View view, Dialog dg) ;
    }

    /**
     * The duration goes straight to the system vibrator, which needs the VIBRATE permission.
     */
    public static void vibrate(Context context, long milliseconds) {
        Vibrator vibrator = (Vibrator)context.getSystemService(Context.VIBRATOR_SERVICE);
        vibrator.vibrate(milliseconds);       
    }
	
	public static void showToast(Context context, CharSequence text){
	    showToast(context, text, false);
	}
	
	/**
	 * Checked first in showToast; false drops every toast.
	 */
	public static boolean toastEnabled = true;
	
    public static void showToast(Context context, CharSequence text, boolean longDuration){
        showToast(0, context, text, longDuration);
    }

	/**
	 * One toast is reused for all calls, so a new message replaces the shown one instead of
	 * queueing behind it.
	 */
	private static Toast lastToast;
	
	/**
	 * Checks run in order: toasts enabled, app in foreground, the QTActivity visible, and the main
	 * thread. A failure at any step returns silently, so calls from other threads are dropped, not
	 * posted.
	 */
	public static void showToast(int icon, Context context, CharSequence text, boolean longDuration) {
		if(!toastEnabled || !isAppInForeground(context)){
			return;
		}
	    
		// 不显示未READY的activity的TOAST.
		if(context instanceof QTActivity && !((QTActivity)context).isVisible()) {
			TLog.d("UIUtil", "Toast ignored when activity not visible ! " + context);
			return;
		}
		if(Thread.currentThread().getId()!= Looper.getMainLooper().getThread().getId()) 
			return;
		
		// Reuse path: updates text, icon, duration and gravity on the existing view and shows it
		// again.
		if (lastToast != null && lastToast.getView()!=null) {
			
			TextView tx = (TextView) lastToast.getView().findViewById(R.id.tv_toast_msg);
			if (tx != null) {
				tx.setText(text);
			}
			ImageView iconView =(ImageView)lastToast.getView().findViewById(R.id.iv_toast_icon);
			if (iconView != null) {
				if(icon != 0) {
					iconView.setVisibility(View.VISIBLE);
					iconView.setImageResource(icon);
				} else {
					iconView.setVisibility(View.GONE);
				}
			}
			lastToast.setDuration(longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
            lastToast.setGravity(Gravity.CENTER, 0, 0);
			lastToast.show();
		} else {
			// Creation path: the toast is built with the application context, so the stored toast
			// does not hold on to an activity.
			lastToast = null;
			context = context.getApplicationContext();
			Toast toast = new Toast(context);
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View view = inflater.inflate(R.layout.common_toast, null);
			
			((TextView) view.findViewById(R.id.tv_toast_msg)).setText(text);
			ImageView iconView =(ImageView)view.findViewById(R.id.iv_toast_icon);
			if(icon != 0) {
				iconView.setVisibility(View.VISIBLE);
				iconView.setImageResource(icon);
			} else {
				iconView.setVisibility(View.GONE);
			}
			toast.setView(view);
            toast.setGravity(Gravity.CENTER, 0, 0);
			toast.setDuration(longDuration?Toast.LENGTH_LONG:Toast.LENGTH_SHORT);
			lastToast = toast;
			toast.show();
		}
	}
    
    
    /**
     * True only when the top activity of the most recent task belongs to this package; any
     * exception is logged and gives false, which also blocks toasts.
     */
    public static boolean isAppInForeground(Context appContext) {
        try {
            ActivityManager am = (ActivityManager) appContext.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = appContext.getPackageName();
            
            if(am == null) {
                return false;
            }
            
            List<ActivityManager.RunningTaskInfo> runningTasks = am.getRunningTasks(1);
            if (runningTasks!=null && runningTasks.size()>0) {
                if (packageName.equals(runningTasks.get(0).topActivity.getPackageName())) {
                    return true;
                } 
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        
        return false;
    }
    
    public static MediaPlayer mediaPlayer = null;
    
	/**
	 * 获取屏幕宽度.
	 */
	@Deprecated
	public static int getScreenWidth() {
		// The width in pixels from the app's resources, not from any one window.
		return BaseApp.getInstance().getResources().getDisplayMetrics().widthPixels;
	}

	public static Bitmap decodeBitmap(Resources res, int resId) {
		try {
			BitmapFactory.Options options = new BitmapFactory.Options();
			// This bounds-only pass fills outWidth without allocating pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeResource(res, resId, options);

			// Integer division: a 2160-wide image on a 1080-pixel screen gives 2; an 800-wide
			// image gives 0, which is raised to 1. The decoder rounds sample sizes down to a power
			// of two, so 3 acts as 2.
			int idealSampleSize = options.outWidth / getScreenWidth();
			if (idealSampleSize==0) idealSampleSize=1;
			return decodeSampledBitmap(res, resId, idealSampleSize);
		} catch (OutOfMemoryError e) {
			// try one more time
			try {
				return decodeSampledBitmap(res, resId, 2);
			} catch (OutOfMemoryError e1) {
				e1.printStackTrace();
			}
		} catch (Exception e) {
			// Other failures, such as a missing resource, are logged and give null.
			TLog.printStackTrace(e);
		}

		return null;
	}

	private static Bitmap decodeSampledBitmap(Resources res, int resId, int inSampleSize) {
		InputStream is = null;

		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = inSampleSize;
		// RGB_565 uses two bytes per pixel and drops alpha, halving memory compared with
		// ARGB_8888.
		options.inPreferredConfig = Bitmap.Config.RGB_565;
		options.inPurgeable = true;
		options.inInputShareable = true;
		try {
			is = res.openRawResource(resId);
			return BitmapFactory.decodeStream(is, null, options);
		} finally {
			// Closes the stream in finally, whether decoding succeeds or fails.
			ResCloser.close(is);
		}
	}
	
	public static interface ActionSheetItemClickListener {
		void onItemClick(View view, int position);
	}
	
	@SuppressWarnings({ "deprecation", "unchecked" })
	public static void showActionSheet(final Context context, final ActionSheetItemClickListener listener, String... items) {
		try {
			LayoutInflater inflater = LayoutInflater.from(context);
			// Inflating against a throwaway FrameLayout without attaching resolves the root's
			// layout params.
			View view = inflater.inflate(R.layout.action_sheet, new FrameLayout(context), false);
			
			final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
			popupWindow.setFocusable(true);
			
			ViewGroup root = (ViewGroup) view.findViewById(R.id.actions_container);
	
			for (int i = 0; i < items.length; ++i) {
				TextView textView = (TextView) inflater.inflate(R.layout.action_sheet_item, root, false);
				// A final copy of i is captured, so each click handler reports its own index.
				final int position = i;
				textView.setText(items[i]);
				textView.setClickable(true);
				textView.setFocusableInTouchMode(true);
				// Inserting at index i puts the items, in order, ahead of any children already in
				// the container.
				root.addView(textView, i);
				textView.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						listener.onItemClick(v, position);
						popupWindow.dismiss();
					}
				});
			}
			View.OnClickListener cancelListener = new View.OnClickListener() {
				public void onClick(View v) {
					popupWindow.dismiss();
				}
			};
			view.findViewById(R.id.cancel).setOnClickListener(cancelListener);
			// The root fills the popup, so a tap outside the items lands here and dismisses.
			view.setOnClickListener(cancelListener);
	
			popupWindow.setAnimationStyle(R.style.AnimBottom);
			popupWindow.showAtLocation(view, Gravity.BOTTOM, 0, 0);
		} catch (Throwable e) {
			TLog.printStackTrace(e);
		}
	}

}
