/*
 * Process-wide holder of notification options, stored as booleans in the push_property preference.
 * Each setter writes one key and the matching getter reads it back with true as the default, so
 * every option counts as on until turned off. The preference object is fetched from CFContext on
 * the first get or set, so CFContext's preference manager must be ready by then.
 */
package com.tencent.qt.sns.activity.setting;

import com.tencent.qtcf.configuration.BoundPreference;
import com.tencent.qtcf.step.CFContext;

public class ConfigManager {
    /**
     * Created eagerly when the class loads. The constructor is private, so this is the only
     * instance.
     */
    private static ConfigManager instance = new ConfigManager();

    public static ConfigManager getInstance() {
        return instance;
    }

    private ConfigManager() {
    }

    private BoundPreference preferences;

    /**
     * 提示音
     */
    public void setToneEnabled(boolean enable) {
        getPreferences().setBoolean("tone", enable);
    }

    /**
     * Caches the BoundPreference after the first lookup so later calls reuse it.
     */
    private BoundPreference getPreferences() {
        if (preferences == null) {
            preferences = CFContext.getPreferenceManager().getPreference("push_property");
        }
        return preferences;
    }

    /**
     * 震动
     */
    public void setVibrationEnabled(boolean enable) {
        getPreferences().setBoolean("vibration", enable);
    }

    /**
     * 消息推送
     */
    public void setPushMessageEnabled(boolean enable) {
        getPreferences().setBoolean("push_message", enable);
    }

    /**
     * 抽奖消息
     */
    public void setLotteryMsgEnabled(boolean enable) {
        getPreferences().setBoolean("lottery_msg", enable);

    }

    public boolean isToneEnabled() {
        return getPreferences().getBoolean("tone", true);
    }

    public boolean isVibrationEnabled() {
        return getPreferences().getBoolean("vibration", true);
    }

    public boolean isPushMessageEnabled() {
        return getPreferences().getBoolean("push_message", true);
    }

    public boolean isGrabZoneMsgEnabled() {
        return getPreferences().getBoolean("grab_zone_msg", true);
    }

    public boolean isLotteryMsgEnabled() {
        return getPreferences().getBoolean("lottery_msg", true);
    }
}
