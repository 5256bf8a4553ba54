/*
 * Static settings read at startup: the real application class to create, an empty package name,
 * and whether the device runs API 23 or above.
 */
package cn.dalderel.nuwa.ex.instanrun.runtime;

import android.os.Build;

public class AppInfo {

    public static String realApplicationName;

    public static String packageName;

    public static boolean isApi23OrAbove;

    static {
        realApplicationName = "com.tencent.tgp.wzry.app.TApplication";
        packageName = "";
        isApi23OrAbove = Build.VERSION.SDK_INT >= 23;

    }

}
