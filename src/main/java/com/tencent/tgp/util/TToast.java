/*
 * Shows centered toasts from a custom layout with a message and an optional icon. One static Toast
 * is kept, and later calls change its text, icon and duration and show it again rather than build
 * another. A call does nothing when the enabled switch is off, when the context is null, when the
 * context is a QTActivity reporting itself not visible, or when it runs off the main thread. Only
 * the not-visible case writes a log line.
 */
package com.tencent.tgp.util;

import android.content.Context;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.tgp.yaf.R;

public class TToast  {
    // TODO 放到全局配置中
    public static boolean enabled = true;

    /**
     * Show toast message when network is unavailable
     * @param context
     */
    public static void showNetworkErrorToast(Context context) {
        showToast(context, "网络异常\n请检查网络设置", false);
    }

    /**
     * Show toast
     * @param context
     * @param oTextMsg
     * @param longTime
     */
    public static void showToast(Context context, CharSequence oTextMsg, boolean longTime) {
        // An icon id of 0 means no icon, and the icon view is then hidden.
        showToastWithIcon(0, context, oTextMsg, longTime);
    }

    /**
     * Shared by every caller. Once it holds a view it is reused, so a new message replaces the one
     * on screen instead of queuing a second toast.
     */
    private static Toast currentToast;

    public static void showToastWithIcon(int icon, Context context, CharSequence oTextMsg, boolean longTime) {
        if (!enabled){
            return;
        }

        if (context == null){
            return;
        }

        // Toasts for activities reporting isVisible() false are dropped, and only logged.
        if (context instanceof QTActivity && !((QTActivity) context).isVisible()){
            Log.w("TToast", "Toast ignored when activity not visible ! " + context);
            return;
        }

        // 不在main thread的，不弹toast
        if (Thread.currentThread().getId() != Looper.getMainLooper().getThread().getId()) {
            return;
        }

        if (null != currentToast && null != currentToast.getView()) {//更新toast提示语
            TextView tv = (TextView) currentToast.getView().findViewById(R.id.tv_toast_msg);
            // If the cached view has no message TextView, the error is logged and nothing is
            // shown.
            if (tv == null){
                TLog.e("TToast", "textview is null !!!!");
                return;
            }

            tv.setText(oTextMsg);

            ImageView iconIv = (ImageView) currentToast.getView().findViewById(R.id.iv_toast_icon);
            if (iconIv != null){
                if (icon != 0) {
                    iconIv.setVisibility(View.VISIBLE);
                    iconIv.setImageResource(icon);
                } else {
                    iconIv.setVisibility(View.GONE);
                }
            }

            // The reused toast keeps its old settings, so duration and gravity are set again here.
            // longTime true gives LENGTH_LONG and false gives LENGTH_SHORT.
            int duration = longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            currentToast.setDuration(duration);
            currentToast.setGravity(Gravity.CENTER, 0, 0);
            currentToast.show();
        } else {
            currentToast = null;
            // Built on the application context, so the static field does not keep the caller's
            // activity reachable after it finishes.
            currentToast = new Toast(context.getApplicationContext());
            LayoutInflater inflate = (LayoutInflater) context.getApplicationContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            View toastView = inflate.inflate(R.layout.toast_container, null);

            TextView tv = (TextView) toastView.findViewById(R.id.tv_toast_msg);
            tv.setText(oTextMsg);

            ImageView iconIv = (ImageView)toastView.findViewById(R.id.iv_toast_icon);
            if (iconIv != null){
                if (icon != 0) {
                    iconIv.setVisibility(View.VISIBLE);
                    iconIv.setImageResource(icon);
                } else {
                    iconIv.setVisibility(View.GONE);
                }
            }

            currentToast.setView(toastView);
            currentToast.setGravity(Gravity.CENTER, 0, 0);
            int duration = longTime ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT;
            currentToast.setDuration(duration);
            currentToast.show();
        }
    }
}
