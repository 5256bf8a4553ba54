/*
 * Reads the running app's version name and version code from the PackageManager, and checks
 * whether another package is installed by looking it up by name. Each method works on its own with
 * the passed Context, and lookup failures are logged instead of thrown.
 */
package com.tencent.wegame.common.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.tencent.common.log.TLog;

/**
 * 版本操作工具类,包括获取版本号,检查应用是否安装等
 */
public class VersionUtils {

    private static int sVersionCode = 0;
    private static String sVersionName = "";

    public static String getVersionName(Context context) {
        if (!TextUtils.isEmpty(sVersionName)) {
            return sVersionName;
        }

        // Returned when the PackageManager is null or the lookup throws.
        String versionName = "1.0";
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    versionName = pi.versionName;
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        return versionName;
    }

    public static int getVersionCode(Context context) {
        if (sVersionCode > 0) {
            return sVersionCode;
        }

        // Stays 0 when the PackageManager is null or the lookup fails, so 0 signals "unknown".
        int versionCode = 0;
        PackageManager pm = context.getPackageManager();
        if (pm != null) {
            PackageInfo pi;
            try {
                pi = pm.getPackageInfo(context.getPackageName(), 0);
                if (pi != null) {
                    versionCode = pi.versionCode;
                }
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        return versionCode;
    }

    /**
     * 检查应用是否安装
     * 
     * @param context
     * @param packageName
     *            应用的包名
     * @return true表示已安装，false表示未安装
     */
    public static boolean isAppInstalled(Context context, String packageName) {
        // An empty name returns false without a lookup; otherwise a successful getPackageInfo
        // means installed, and NameNotFoundException means not installed.
        if (!TextUtils.isEmpty(packageName)) {
            try {
                context.getPackageManager().getPackageInfo(packageName, 1024);
                return true;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }
        return false;
    }
}
