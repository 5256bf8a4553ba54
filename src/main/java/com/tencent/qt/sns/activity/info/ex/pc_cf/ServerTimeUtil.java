package com.tencent.qt.sns.activity.info.ex.pc_cf;

import android.content.Context;

import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.sns.utils.TimeUtils;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;

import java.util.Date;

/**
 * Caches server time in preferences under "serverTime"; readers get the stored value advanced by the
 * time elapsed since it was saved, never a fresh fetch.
 */
public class ServerTimeUtil {
    //记录全局最后一次请求服务器时间的时间，避免每次请求服务器
    private static long lastRequestTime = 0;

    /**
     * 获取服务器时间，时间按照服务器时间
     */
    public static long getServerTime() {
        // 15 * 60 * 1000 = 900000 ms, a 15-minute cache window.
        return getCachedServerTime(15 * 60 * 1000);
    }

    /**
     * 获取缓存的服务时间，获取服务器时间，时间按照服务器时间。同时在缓存有效期超过后调用了刷新服务器时间操作
     */
    public static long getCachedServerTime(int millisecond) {
        Context context = CFContext.getContext();
        PreferenceUtils prefer = new PreferenceUtils(context, context.getPackageName());

        // Zero means no refresh has started in this process yet.
        boolean isCached = lastRequestTime != 0;
        boolean isExpired = System.currentTimeMillis() - lastRequestTime > millisecond;

        // The refresh is asynchronous, so this call still returns the old stored value advanced by
        // the elapsed local time, or -1 if none was ever saved.
        if (!isCached || isExpired) {
            refreshServerTime();
        }

        long serverTime = prefer.getLong("serverTime", -1);
        long savedAt = prefer.getLong("serverTimeSavedAt", -1);
        if (serverTime == -1 || savedAt == -1) {
            return serverTime;
        }
        return serverTime + (System.currentTimeMillis() - savedAt);
    }


    private static void refreshServerTime() {
        Thread refreshThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // The time is stamped before the fetch, so a failed fetch still counts, and
                    // the next attempt waits for the window to pass.
                    lastRequestTime = System.currentTimeMillis();
                    Date serverDate = TimeUtils.fetchNetworkDate();
                    if (serverDate != null) {
                        PreferenceUtils prefer = new PreferenceUtils(
                                CFApplication.getInstance().getApplicationContext(),
                                CFApplication.getInstance().getApplicationContext().getPackageName()
                        );
                        prefer.putLong("serverTime", serverDate.getTime());
                        prefer.putLong("serverTimeSavedAt", System.currentTimeMillis());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        refreshThread.start();
    }

}
