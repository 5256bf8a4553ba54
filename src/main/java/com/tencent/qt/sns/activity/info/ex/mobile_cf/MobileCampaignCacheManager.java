/*
 * Stores three independent boolean flags in a private SharedPreferences file named
 * MobileCampaignCacheManager, each under its own fixed key. Each setter writes with apply, and
 * each getter returns the stored value, or the caller's default when the key is absent. Any
 * exception while reading or writing is printed and swallowed, and a getter then returns the
 * passed default.
 */
package com.tencent.qt.sns.activity.info.ex.mobile_cf;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.common.base.BaseApp;

public class MobileCampaignCacheManager {

    private static String getNoticePopupFlagKey() {
        return "AccountTypeFilterNoticePopupFlag";
    }

    public static void setNoticePopupFlag(boolean flag) {
        try {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("MobileCampaignCacheManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(getNoticePopupFlagKey(), flag);
            // apply updates the in-memory preferences at once and writes to disk in the
            // background, so a later getter sees the new value.
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The parameter is the default to return, not a value to store.
     */
    public static boolean getNoticePopupFlag(boolean flag) {
        try {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("MobileCampaignCacheManager", Context.MODE_PRIVATE);
            return sp.getBoolean(getNoticePopupFlagKey(), flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached only after an exception, returning the caller's default.
        return flag;
    }

    private static String getEnableFlagKey() {
        return "AccountTypeFilterEnableFlag";
    }

    public static void setEnableFlag(boolean flag) {
        try {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("MobileCampaignCacheManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(getEnableFlagKey(), flag);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static boolean getEnableFlag(boolean flag) {
        try {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("MobileCampaignCacheManager", Context.MODE_PRIVATE);
            return sp.getBoolean(getEnableFlagKey(), flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
    }

	/**
	 * 获取Key
	 */
	private static String getAutoPlayFlagKey() {
		return "ShortVideoAutoPlayEnableFlag";
	}

	/**
	 * 设置是否自动播放的标记
	 */
	public static void setAutoPlayEnabled(boolean flag) {
		try {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("MobileCampaignCacheManager", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = sp.edit();
            edit.putBoolean(getAutoPlayFlagKey(), flag);
            edit.apply();
        } catch (Exception e) {
            e.printStackTrace();
        }
	}

	/**
	 * 是否启用自动播放
	 */
	public static boolean isAutoPlayEnabled(boolean flag) {
		try {
            SharedPreferences sp = BaseApp.getInstance().getSharedPreferences("MobileCampaignCacheManager", Context.MODE_PRIVATE);
            return sp.getBoolean(getAutoPlayFlagKey(), flag);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return flag;
	}

}
