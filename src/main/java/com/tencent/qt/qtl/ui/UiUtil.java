/*
 * Loads images into ImageViews through ImageLoader, falls back to a default drawable, and shows
 * toasts built from a custom layout with an optional icon. Image calls made off the main thread
 * are posted to it through MainLooper, so the image is set after the caller returns. Toasts pass
 * three gates before anything is shown: the static enabled flag, a foreground check, and the main
 * thread. Toasts shown this way reuse one cached Toast, which is rebuilt only when no usable one
 * exists. Two smaller helpers report whether the app's task is on top and whether an activity
 * requested landscape.
 */
package com.tencent.qt.qtl.ui;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.gpcd.framework.lol.R;
import com.tencent.imageloader.core.DisplayImageOptions;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.imageloader.core.assist.FailReason;
import com.tencent.imageloader.core.listener.ImageLoadingListener;

import java.util.List;

/**
 * UI工具
 */
public class UiUtil {
    /** off时所有提示都不显示 **/
    public static boolean enabled = true;

    /**
     * 显示图片
     * 
     * @param imageView
     *            imageview
     * @param imgUrl
     *            图片url
     * @param resDrawableId
     *            默认图片res id, 可为 0
     * @param listener
     */
    public static void displayImage(final ImageView imageView,
            final String imgUrl, final int resDrawableId,
            final ImageLoadingListener listener) {
        // An id of 0 means no placeholder, so a null drawable is passed on and the view is cleared
        // while loading and on failure.
        Resources resources = imageView.getContext().getResources();
        Drawable defaultDrawable = resDrawableId == 0 ? null : resources
                .getDrawable(resDrawableId);
        displayImage(imageView, imgUrl, defaultDrawable, listener);
    }

    /**
     * 显示图片
     * 
     * @param imageView
     *            imageview
     * @param imgUrl
     *            图片url
     * @param resDrawable
     *            默认图片
     * @param listener
     */
    public static void displayImage(final ImageView imageView,
            final String imgUrl, final Drawable resDrawable,
            final ImageLoadingListener listener) {
        // This compares against the main looper's thread, so the ImageView is only touched on the
        // UI thread.
        if (Thread.currentThread() != Looper.getMainLooper().getThread()) {
            MainLooper.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    displayImageNow(imageView, imgUrl, resDrawable, listener);
                }
            });
        } else {
            displayImageNow(imageView, imgUrl, resDrawable, listener);
        }
    }

    private static void displayImageNow(final ImageView imageView,
            final String imageUrl, final Drawable resDrawable,
            final ImageLoadingListener listener) {

        Context context = imageView.getContext();
        // The default drawable is set before the load starts, which replaces whatever image the
        // view showed before; with a null default this clears it.
        imageView.setImageDrawable(resDrawable);

        // Results are cached both in memory and on disk, and the default drawable is used as the
        // loading placeholder.
        DisplayImageOptions.Builder builder = new DisplayImageOptions.Builder();
        builder.cacheInMemory(true);
        builder.cacheOnDisk(true);
        builder.showImageOnLoading(resDrawable);
        // The wrapper forwards each callback to the caller's listener, which may be null. On
        // failure it also puts the default drawable back after forwarding.
        ImageLoader.getInstance().displayImage(imageUrl,
        		imageView,
        		builder.build(),
        		new WrapImageLoadingListener(listener) {
        			@Override
					public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        				super.onLoadingFailed(imageUri, view, failReason);
        				imageView.setImageDrawable(resDrawable);
        			}
        		});

        // An empty or null URL still goes through the ImageLoader call above. Afterwards the
        // default is set again, and the listener gets a failure of type UNKNOWN with a null cause.
        if (TextUtils.isEmpty(imageUrl)) {
            // 图片URL为空时显示默认图片
            imageView.setImageDrawable(resDrawable);
            if (listener != null) {
                listener.onLoadingFailed(imageUrl, imageView, new FailReason(FailReason.FailType.UNKNOWN, null));
            }
            TLog.d("UiUtil", "Empty img url " + context);
        }
    }

    @Deprecated
    public static void showToast(Context context, CharSequence toastText) {
        // Icon id 0 means the toast is shown without an icon.
        com.tencent.ui.ToastHelper.showToastWithIcon(context, 0, toastText);
    }

    @Deprecated
    public static void showNoticeToast(Context context, CharSequence noticeText) {
        com.tencent.ui.ToastHelper.showToastWithIcon(context, R.drawable.notice,
                noticeText);
    }

    @Deprecated
    public static void showToastWithIcon(Context context, int iconResId,
            CharSequence toastText) {
        com.tencent.ui.ToastHelper.showToastWithIcon(context, iconResId,toastText);
    }

    public static void showToastWithDuration(Context ctx, CharSequence text,
            boolean isLongDuration) {
        // Icon 0 makes the icon view GONE, so only the text is shown.
        showToastWithIconAndDuration(0, ctx, text, isLongDuration);
    }

    /**
     * One Toast is shared across calls and is only read or written on the main thread, because
     * calls from other threads return before reaching it. Its view comes from R.layout.toast.
     */
    private static Toast currentToast;

    public static void showToastWithIconAndDuration(int iconResId,
            Context ctx, CharSequence text, boolean isLongDuration) {
        // The checks run in order: the enabled flag, then the foreground check, then the thread
        // check. If any fails, the method returns silently with nothing shown.
        if (!enabled) return;
        if (!isAppForeground(ctx)) return;

        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }

        // The application context is used so the cached Toast never holds on to the caller's
        // Activity.
        final Context appCtx = ctx.getApplicationContext();
        {
            // Reuse path: if the cached toast has a view, its text, icon, duration and gravity are
            // overwritten and the same Toast object is shown again.
            final View toastView = currentToast == null ? null : currentToast.getView();
            if (toastView != null) {
                final TextView toastMsg =  (TextView)toastView.findViewById(R.id.tv_toast_msg);
                toastMsg.setText(text);
                final ImageView toastIcon = (ImageView) toastView.findViewById(R.id.iv_toast_icon);
                // GONE rather than INVISIBLE, so an icon-less toast does not keep the icon's
                // space.
                if (iconResId != 0) {
                    toastIcon.setVisibility(View.VISIBLE);
                    toastIcon.setImageResource(iconResId);
                } else {
                    toastIcon.setVisibility(View.GONE);
                }
                currentToast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                currentToast.setGravity(Gravity.CENTER, 0, 0);
                currentToast.show();
            } else {
                // Build path, taken when there is no cached toast or it has no view. A new toast
                // is inflated and configured the same way as on the reuse path.
                currentToast = null;
                final Toast toast = new Toast(appCtx);
                LayoutInflater inflater = (LayoutInflater) appCtx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                final View layout = inflater.inflate(R.layout.toast, null);
                final TextView toastMsg = (TextView) layout.findViewById(R.id.tv_toast_msg);
                toastMsg.setText(text);
                ImageView toastIcon = (ImageView) layout.findViewById(R.id.iv_toast_icon);
                if (iconResId != 0) {
                    toastIcon.setVisibility(View.VISIBLE);
                    toastIcon.setImageResource(iconResId);
                } else {
                    toastIcon.setVisibility(View.GONE);
                }
                toast.setView(layout);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.setDuration(isLongDuration ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT);
                // The toast is cached before show() so the next call takes the reuse path.
                currentToast = toast;
                toast.show();
            }
        }
    }

    /**检查本应用程序是否在前台*/
    public static boolean isAppForeground(Context context) {
        // Returns true only when the package of the top activity of the most recent running task
        // equals this app's package. A null ActivityManager, an empty task list, or any exception
        // (logged) gives false.
        try {
            ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            String packageName = context.getPackageName();

            if (activityManager == null) {
                return false;
            }

            List<ActivityManager.RunningTaskInfo> radItms = activityManager.getRunningTasks(1);
            if (radItms != null && radItms.size() > 0) {
                ActivityManager.RunningTaskInfo appRunTaskItem = radItms.get(0);
                if (packageName.equals(appRunTaskItem.topActivity.getPackageName())) {
                    return true;
                }
            }
            return false;
        } catch (Exception e) {
            TLog.printStackTrace(e);
            return false;
        }
    }

    public interface NoticeDialogViewClickListener {
        /**
         * Receives the clicked view together with the dialog it belongs to.
         */
        void  onClick(View view, Dialog noticeDialog);
    }

    public static void showNetworkInvalidToast(final Context ctx) {
        // Only the enabled flag is checked here. The path goes through ToastHelper, so the
        // foreground and main-thread checks of showToastWithIconAndDuration are not applied.
        if (!enabled) return;
        UiUtil.showNoticeToast(ctx,
                ctx.getResources().getText(R.string.network_invalid_msg));
    }

    public static boolean isLandscape(Activity act) {
        // Only the exact SCREEN_ORIENTATION_LANDSCAPE value counts. A null activity, or a request
        // of SCREEN_ORIENTATION_SENSOR_LANDSCAPE, gives false.
        return (act != null && act.getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    }

}
