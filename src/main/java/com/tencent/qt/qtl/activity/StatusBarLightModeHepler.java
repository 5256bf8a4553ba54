/*
 * Switches the status bar icons of an activity between light and dark appearance. applyLightMode
 * checks the activity's StatusBarLightModeInterface answer. applyStatusBarMode then tries two
 * reflective vendor hooks in turn and falls back to the platform light-status-bar flag on API 23
 * and above, or to a coloured placeholder below that. Each hook returns false when its hidden
 * fields or methods are absent, and that false is what moves control to the next option.
 */
package com.tencent.qt.qtl.activity;

import android.app.Activity;
import android.os.Build;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.R;
import com.tencent.common.log.TLog;

import java.lang.reflect.Field;
import java.lang.reflect.Method;

/**
 *
 * 说明: 使状态栏字体颜色 可更改
 *
 * */

public class StatusBarLightModeHepler {

    public interface StatusBarLightModeInterface {
        /**
         * 皮肤是否支持亮色状态栏
         */
        boolean isLightStatusBar();
    }

    /**
     * Only ever asks for light mode. Clearing it needs a direct applyStatusBarMode call with
     * false.
     */
    public static void applyLightMode(Activity activity) {
        if(isLightModeSupported(activity))
            applyStatusBarMode(activity, true);
    }

    public static void applyStatusBarMode(Activity activity, boolean isLight) {
        View statusBarView = activity.findViewById(R.id.nav_status_bar);
        if (statusBarView != null) {
            statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.transparent));
        }

        // 适配部分厂商的显示问题
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Short-circuits: the second hook runs only if setMiuiDarkIcon fails, and success from
            // either one skips the platform flag.
            if ( setMiuiDarkIcon(activity.getWindow(), isLight)
              || setMeizuDarkIcon(activity.getWindow(), isLight)) {
                return;
            }

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                View decor = activity.getWindow().getDecorView();
                int ui = decor.getSystemUiVisibility();
                if (isLight) {
                    // Only the light-status-bar bit is changed; the other system UI flags are
                    // kept.
                    ui |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    ui &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decor.setSystemUiVisibility(ui);
            } else {
                // Below API 23, a light request instead paints the placeholder, just made
                // transparent, with the statusbar_bg colour.
                if (isLight && statusBarView != null) {
                    statusBarView.setBackgroundColor(activity.getResources().getColor(R.color.statusbar_bg));
                }
            }
        }
    }

    private static boolean isLightModeSupported(Activity activity) {
        if (activity instanceof StatusBarLightModeInterface) {
            return ((StatusBarLightModeInterface) activity).isLightStatusBar();
        }
        // Activities without the interface are treated as wanting light mode.
        return true;
    }

    private static boolean setMeizuDarkIcon(Window window, boolean isLight) {
        boolean ret = false;
        if (window != null) {
            try {
                WindowManager.LayoutParams lp = window.getAttributes();
                // On windows whose LayoutParams lack these fields, the lookup throws, the error is
                // logged, and the method returns false.
                Field darkFlag = WindowManager.LayoutParams.class.getDeclaredField("MEIZU_FLAG_DARK_STATUS_BAR_ICON");
                Field meizuFlags = WindowManager.LayoutParams.class.getDeclaredField("meizuFlags");
                darkFlag.setAccessible(true);
                meizuFlags.setAccessible(true);

                int bit = darkFlag.getInt(null);
                int value = meizuFlags.getInt(lp);
                if (isLight) {
                    value |= bit;
                } else {
                    value &= ~bit;
                }
                meizuFlags.setInt(lp, value);
                window.setAttributes(lp);

                ret = true;
            } catch (Exception e) {
                TLog.d("StatusBarLightModeHepler", e.getMessage());
            }
        }
        return ret;
    }

    private static boolean setMiuiDarkIcon(Window window, boolean isLight) {
        boolean ret = false;
        if (window != null) {
            Class<? extends Window> clazz = window.getClass();
            try {
                Class<?> layoutParams = Class.forName("android.view.MiuiWindowManager$LayoutParams");
                Field field = layoutParams.getField("EXTRA_FLAG_STATUS_BAR_DARK_MODE");
                // The field is static, so the receiver passed to getInt is ignored.
                int darkModeFlag = field.getInt(layoutParams);
                Method maddFlag = clazz.getMethod("setExtraFlags", int.class, int.class);
                if (isLight) {
                    // The flag is passed as the mask in both calls. The value argument is the flag
                    // itself to set it, or 0 to clear it.
                    maddFlag.invoke(window, darkModeFlag, darkModeFlag);
                } else {
                    maddFlag.invoke(window, 0, darkModeFlag);
                }

                ret = true;
            } catch (Exception e) {
                TLog.d("StatusBarLightModeHepler", e.getMessage());
            }
        }
        return ret;
    }
}
