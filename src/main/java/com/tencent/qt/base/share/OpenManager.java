package com.tencent.qt.base.share;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.common.log.TLog;

/**
 * Keeps the open-platform logins used for sharing. Each platform's login (access token and its
 * expiry time, saved by the platform's share code) lives in its own preferences file. Only
 * QZone (platform 3) needs a login to share; the other platforms share without one.
 */
public class OpenManager {

    private static final String TAG = "OpenManager";
    public static final int PLATFORM_QZONE = 3;

    private static final OpenManager instance = new OpenManager();

    public static OpenManager getInstance() {
        return instance;
    }

    /** The preferences file of the platform's login. */
    public String getPrefName(int platform) {
        return "open_platform_" + platform;
    }

    /** Whether sharing to the platform can go ahead: it needs no login, or its token is still valid. */
    public boolean isLoggedIn(int platform, Context context) {
        if (platform != PLATFORM_QZONE) {
            return true;
        }
        SharedPreferences prefs = context.getSharedPreferences(getPrefName(platform), Context.MODE_PRIVATE);
        String token = prefs.getString("accessToken", "");
        long expireTime = prefs.getLong("expireTime", -1);
        return !TextUtils.isEmpty(token) && expireTime > System.currentTimeMillis();
    }

    /**
     * Starts the login of a platform that needs one. QZone logs in through its share code
     * (QQZoneShareImpl.login); no other platform has a login.
     */
    public void login(int platform, Activity activity) {
        TLog.w(TAG, "platform " + platform + " has no login of its own; share code logs in to QZone");
    }
}
