/*
 * Base Application class that exposes itself through a static getter, holds the current ISession,
 * and can install leak inspection and MultiDex. The instance is stored at the start of onCreate,
 * so getInstance() returns null during attachBaseContext.
 */
package com.tencent.common.base;

import android.app.ActivityManager;
import android.content.Context;
import android.support.multidex.MultiDex;
import android.support.multidex.MultiDexApplication;
import android.util.Log;

import com.tencent.common.leak.LeakInspectHelper;
import com.tencent.wegame.common.utils.DeviceUtils;

public class BaseApp extends MultiDexApplication {

    private static BaseApp instance;

    private ISession session;

    /**
     * Defaults to true, so onCreate installs LeakInspectHelper unless a subclass returns false.
     */
    @Deprecated
    protected boolean isLeakInspectEnabled() {
        return true;
    }

    /**
     * 是否在attachBaseContext中安装MultiDex，子类可重写
     */
    protected boolean isMultiDexEnabled() {
        return false;
    }

    public static BaseApp getInstance() {
        return instance;
    }

    public void setSession(ISession session) {
        this.session = session;
    }

    public ISession getSession() {
        return session;
    }

    public boolean isMainProcess() {
        // Compares the running process name with the package name. The main process bears the
        // package name, while extra processes carry a suffix.
        ActivityManager.RunningAppProcessInfo processInfo = DeviceUtils.currentProcessName(this);
        Log.i("AppContext", "Current process:" + processInfo.pid + "," + processInfo.processName + ", pkgName:" + getPackageName());
        return getPackageName().equals(processInfo.processName);
    }

    @Override
    public void onCreate() {
        instance = this;
        super.onCreate();
        if (isLeakInspectEnabled()) {
            LeakInspectHelper.install();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        if (isMultiDexEnabled()) {
            // Times the install and logs the elapsed milliseconds.
            long startTime = System.currentTimeMillis();
            MultiDex.install(this);
            Log.d("AppContext", "install multidex takes:" + (System.currentTimeMillis() - startTime));
        }
    }
}
