/*
 * Reads and sets screen brightness on a 0 to 255 scale. Below Android M, setBrightness switches
 * automatic brightness to manual and writes the system brightness setting as well as the window's;
 * from M on it changes only the activity window and remembers the value in a static field and
 * SharedPreferences. getBrightness reads back from the same places in the same version split, and
 * refreshBrightness reapplies the remembered value to a window. The static fields are shared by
 * all callers in the process.
 */
package com.tencent.video.player.uicontroller.playerController;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.view.Window;
import android.view.WindowManager;

import com.tencent.common.log.TLog;

public class ScreenBrightnessUtil {

    /**
     * -1 means nothing was set in this process yet, so getBrightness falls back to the stored
     * preference.
     */
    private static int savedBrightness = -1;
    /**
     * Cached by getBrightnessMode; on SettingNotFoundException the previous value is returned,
     * which is 0 before any successful read.
     */
    private static int savedBrightnessMode;


    public static int getBrightnessMode(Context context) {
        try {
            savedBrightnessMode = Settings.System.getInt(context.getContentResolver()
                    , "screen_brightness_mode");
        } catch (Settings.SettingNotFoundException ex) {
            ex.printStackTrace();
        }
        return savedBrightnessMode;
    }

    public static void setBrightness(Activity act, int birghtness) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            try {
                int brightness_mode = ScreenBrightnessUtil.getBrightnessMode(act);
                // Automatic mode is switched to manual so the written brightness value takes
                // effect.
                if (brightness_mode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    Settings.System.putInt(act.getContentResolver()
                            , Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                Window mWindow = act.getWindow();
                WindowManager.LayoutParams mParams = mWindow.getAttributes();
                if (savedBrightnessMode == Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC)
                    Settings.System.putInt(act.getContentResolver(),
                            Settings.System.SCREEN_BRIGHTNESS_MODE, Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                // Window brightness is a 0 to 1 fraction: 128 gives about 0.502, 255 gives 1.0.
                mParams.screenBrightness = birghtness / 255f;
                mWindow.setAttributes(mParams);
                // Success returns at once, so below M the value is not saved to preferences; any
                // failure is logged and falls through to the window-only path.
                Settings.System.putInt(act.getContentResolver(),Settings.System.SCREEN_BRIGHTNESS, birghtness);
                return;
            } catch (Throwable th) {
                TLog.printStackTrace(th);
            }
        }
            Window mWindow = act.getWindow();
            WindowManager.LayoutParams mParams = mWindow.getAttributes();
            mParams.screenBrightness = birghtness / 255f;
            mWindow.setAttributes(mParams);

        // The preference is written only when the value changes, so repeated calls with the same
        // brightness skip the write.
        if (savedBrightness != birghtness) {
            savedBrightness = birghtness;
            try {
                SharedPreferences settings = act.getSharedPreferences("screenbrightness_setting",
                        Activity.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putInt("screenbrightness_new_key", birghtness);
                editor.apply();
            } catch (Throwable tr) {
                TLog.printStackTrace(tr);
            }
        }
    }

    /**
     * Below M it returns the system setting; otherwise the static cache, then the stored
     * preference with the system value as its default. 128 is returned if anything throws.
     */
    public static int getBrightness(Activity act) {
        int brightness = 128;
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                return getSystemBrightness(act);
            }

            if (savedBrightness != -1)
                return savedBrightness;

            SharedPreferences settings = act.getSharedPreferences("screenbrightness_setting",
                    Activity.MODE_PRIVATE);
            brightness = settings.getInt("screenbrightness_new_key", getSystemBrightness(act));

        } catch (Throwable th) {
            TLog.printStackTrace(th);
        }
        return brightness;
    }

    private static int getSystemBrightness(Activity act) {
        // 128 is the fallback when the setting is missing.
        int systemBrightness = 128;
        ContentResolver contentResolver = act.getContentResolver();
        try {
            systemBrightness = Settings.System.getInt(contentResolver,
                    Settings.System.SCREEN_BRIGHTNESS);
        } catch (Settings.SettingNotFoundException e) {
        }
        return systemBrightness;
    }

    /**
     * Below M the system setting already holds the value, so nothing is done; on M and later the
     * remembered brightness is applied to this activity's window.
     */
    public static void refreshBrightness(Activity act) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        int brightness = ScreenBrightnessUtil.getBrightness(act);
        ScreenBrightnessUtil.setBrightness(act, brightness);
    }
}
