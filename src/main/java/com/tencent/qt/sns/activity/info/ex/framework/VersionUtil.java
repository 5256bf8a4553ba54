/*
 * Looks up the app's own package info on each call and turns it into a version code, a version
 * name and the two joined; having no context or a failed lookup yields 0 and an empty name.
 */
package com.tencent.qt.sns.activity.info.ex.framework;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.tencent.qtcf.step.CFContext;

/**
 * The app's own version, read from its package info.
 */
public class VersionUtil {

    private static PackageInfo packageInfo() {
        Context context = CFContext.getContext();
        if (context == null) {
            return null;
        }
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static int getVersionCode() {
        PackageInfo info = packageInfo();
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName() {
        PackageInfo info = packageInfo();
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /**
     * The version as "name.code", e.g. "3.2.1.105".
     */
    public static String getAppVersion() {
        // With no package info this gives ".0", since the name falls back to empty and the code to
        // 0.
        return getVersionName() + "." + getVersionCode();
    }
}
