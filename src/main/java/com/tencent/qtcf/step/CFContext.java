/*
 * Holds the app-wide managers in one static instance and exposes them through static getters.
 * create stores the instance. start then builds the managers, configures login and starts them, in
 * that order. Every getter reads the instance, so create must run before any of them. The popup
 * manager and the IO looper are built on first request.
 */
package com.tencent.qtcf.step;

import android.content.Context;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;

import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginmanager.LoginConfig;
import com.tencent.qt.sns.login.loginmanager.LoginManager;
import com.tencent.qt.sns.login.loginmanager.NetworkAddress;
import com.tencent.qtcf.authorize.CFProtoFactory;
import com.tencent.qtcf.configuration.PreferenceManager;
import com.tencent.qtcf.notification.NotificationEraser;
import com.tencent.qtcf.popup.PopupManager;
import com.tencent.qtcf.update.UpdateManager;
import com.tencent.qtcf.userprofile.UserProfileManager;
import com.tencent.qtcf.xgpush.CFXgPushManager;

public class CFContext {
    private Context context;
    private LoginManager loginManager;
    private PreferenceManager preferenceManager;
    private CFXgPushManager xgPushManager;
    private UserProfileManager userProfileManager;
    private UpdateManager updateManager;
    private NotificationEraser notificationEraser;
    private PopupManager popupManager;
    private Looper ioLooper;
    private Handler handler;

    /**
     * Replaced by every create call, so managers built earlier remain only on the old instance.
     */
    private static CFContext instance;

    private CFContext(Context context) {
        this.context = context;
    }

    static CFContext create(Context context) {
        instance = new CFContext(context);
        return instance;
    }

    /**
     * Order matters: configureLogin calls setConfig on the login manager built in initManagers,
     * and no manager is started until login is configured.
     */
    void start() {
        initManagers();
        setupLogin();
        startManagers();
    }

    private void initManagers() {
        preferenceManager = new PreferenceManager(context);
        // Bound to the looper of the thread that calls start, while handler below uses the main
        // looper.
        loginManager = new LoginManager(context, Looper.myLooper());
        userProfileManager = new UserProfileManager(context);
        xgPushManager = new CFXgPushManager(context);
        updateManager = new UpdateManager(context);
        notificationEraser = new NotificationEraser(context);
        handler = new Handler(context.getMainLooper());
    }

    private void setupLogin() {
        configureLogin();
    }

    private void configureLogin() {
        // Proxy host and port come from the AppConfig properties.
        final NetworkAddress proxy = NetworkAddress.fromString(AppConfig.getProperties().getProperty("proxy_host"),
                AppConfig.getProperties().getProperty("proxy_port"));
        LoginConfig.Builder loginConfigBuilder = new LoginConfig.Builder();
        loginConfigBuilder.setFactory(new CFProtoFactory(getContext()));
        loginConfigBuilder.setAppInfo(16780033L, 1);
        loginConfigBuilder.setLogger(new LoginLogImpl());
        loginConfigBuilder.setAddress(proxy);
        loginManager.setConfig(loginConfigBuilder.build());
    }

    private void startManagers() {
        preferenceManager.start();
        userProfileManager.init();
        xgPushManager.start();
        notificationEraser.init();
        updateManager.start();
    }

    public static Context getContext() {
        return instance.context;
    }

    public static LoginManager getLoginManager() {
        return instance.loginManager;
    }

    public static PreferenceManager getPreferenceManager() {
        return instance.preferenceManager;
    }

    public static UpdateManager getUpdateManager() {
        return instance.updateManager;
    }

    public static CFXgPushManager getXgPushManager() {
        return instance.xgPushManager;
    }

    public static UserProfileManager getUserProfileManager() {
        return instance.userProfileManager;
    }

    public static NotificationEraser getNotificationEraser() {
        return instance.notificationEraser;
    }

    /**
     * Built on the first call, bound to the main looper and registered with the stored context.
     */
    public static PopupManager getPopupManager() {
        if (instance.popupManager == null) {
            instance.popupManager = new PopupManager(Looper.getMainLooper());
            instance.popupManager.register(getContext());
        }
        return instance.popupManager;
    }

    /**
     * Synchronized so only one HandlerThread is started. That thread is not quit here and serves
     * every later caller.
     */
    public static synchronized Looper getIoLooper() {
        if (instance.ioLooper == null) {
            HandlerThread handlerThread = new HandlerThread("CF_IO_THREAD");
            handlerThread.start();
            instance.ioLooper = handlerThread.getLooper();
        }
        return instance.ioLooper;
    }
}
