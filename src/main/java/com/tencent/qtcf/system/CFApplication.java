/*
 * Sets up the application process. Only in the main process does onCreate run initModules, which
 * installs the protocol sender, sets up network logging, runs the initialization step table,
 * registers the login and comment services, and makes a new AuthorizeSession the app session. It
 * then waits for the first LaunchActivity layout event. Handling that event on the UI thread ends
 * the subscription and starts tracking the most recently created or resumed activity, which
 * getTopActivity returns. Before that event the top activity is null, and in other processes the
 * session stays null too.
 */
package com.tencent.qtcf.system;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;

import com.tencent.better.runtime.BetterRuntime;
import com.tencent.common.base.BaseApp;
import com.tencent.common.base.ISession;
import com.tencent.common.debug.BaseActivityLifecycleCallbacks;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.base.net.PLog;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.activity.comment.CommentInit;
import com.tencent.qt.sns.activity.comment.services.LoginModuleServices;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.LaunchActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.network.ProtocolSender;
import com.tencent.qt.sns.utils.CDirectoryUtil;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.step.StepContainer;
import com.tencent.tgp.network.ProtocolSenderManager;
import com.tencent.wegame.comment.moduleservice.CommentModuleServices;
import com.tencent.wegame.common.servicecenter.ServiceCenter;

import java.lang.ref.WeakReference;

public class CFApplication extends BaseApp implements SessionState {
    private static final ALog.ALogger logger = new ALog.ALogger("CFSystem", "CFApplication");

    @Override
    public ISession getSession() {
        // Returns the field set in initModules, so this is null until onCreate has run in the main
        // process.
        return getAuthorizeSession();
    }

    /**
     * Static access to the session of the running application; getInstance must return a
     * CFApplication, or the cast throws.
     */
    public static AuthorizeSession getCurrentAuthorizeSession(Context context) {
        return ((CFApplication) getInstance()).authorizeSession;
    }

    public AuthorizeSession getAuthorizeSession() {
        return authorizeSession;
    }

    /**
     * Created once in initModules and passed to setSession; nothing here replaces it.
     */
    AuthorizeSession authorizeSession;

    /**
     * Both flags are set by the first onLaunchLayout call, and mainStarted stops later layout
     * events from repeating that work.
     */
    boolean mainStarted = false;
    boolean launched = false;

    @Override
    public void onCreate() {
        super.onCreate();
        String processName = Utils2.getCurrentProcessName(this);
        logger.info("onCreate: process name is:" + processName);
        // Other processes of the app have different process names, so they skip module setup and
        // keep a null session.
        if (processName.equals(getPackageName())) {
            initModules();
        }
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
    }

    /**
     * Decide whether Application should contains multiDex.
     */
    @Override
    protected boolean isMultiDexEnabled() {
        return true;
    }

    private Subscriber launchLayoutSubscriber;

    private void initModules() {
        logger.info("Initial AsyncTack Thread Pools: " + AsyncTask.class);
        // Installed first, before network setup and the initialization steps run.
        ProtocolSenderManager.getInstance().setSender(ProtocolSender.getInstance());
        initNetwork();
        // Runs the steps listed by InitializeStepTable, with this Application as their argument.
        StepContainer<Application> steps = new StepContainer<>();
        steps.setArgs(this);
        steps.addSteps(InitializeStepTable.getSteps());
        steps.start();
        CommentInit.init(this);
        ServiceCenter.getInstance().registerServices(this, new LoginModuleServices());
        ServiceCenter.getInstance().registerServices(this, new CommentModuleServices());
        // The session is created only after the steps and service registration, so getSession
        // returns null while they run.
        authorizeSession = new AuthorizeSession();
        setSession(authorizeSession);
        // The return value is discarded, so this call matters only for what getDefault does.
        ConnectorService.getDefault();

        // The subscriber is kept in a field so onLaunchLayout can unsubscribe that same instance;
        // the event is reposted to the UI thread before it is handled.
        NotificationCenter.getInstance().subscribe(LaunchActivity.OnLayoutEvent.class,
                launchLayoutSubscriber = new Subscriber<LaunchActivity.OnLayoutEvent>() {
                    @Override
                    public void onEvent(LaunchActivity.OnLayoutEvent launchLayoutEvent) {
                        MainLooper.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                onLaunchLayout();
                            }
                        });
                    }
                });
        BetterRuntime.setDelegate(new BetterRuntimeDelegate());
        BetterRuntime.setMainIntent(new Intent(Intent.ACTION_VIEW, Uri.parse("qtpage://main")));
    }

    /**
     * Does its work only once: the first call sets both flags, stops listening for layout events
     * and registers the tracker, so tracking covers only activities created or resumed after this
     * point.
     */
    public void onLaunchLayout() {
        if (!mainStarted) {
            mainStarted = true;
            launched = true;
            NotificationCenter.getInstance().unsubscribe(LaunchActivity.OnLayoutEvent.class, launchLayoutSubscriber);

            activityTracker = new TopActivityTracker();
            registerActivityLifecycleCallbacks(activityTracker);
        }
    }

    private boolean isDebugMode() {
        return AppConfig.isDebugMode();
    }

    /**
     * Debug builds log at level 0, trace everything and use flexible storage; other builds use
     * level 2, offline tracing and fixed storage, and both write traces under
     * CDirectoryUtil.logDir.
     */
    private void initNetwork() {
        NetworkEngine.init(this, 15, 9716);
        boolean debugMode = isDebugMode();
        int level = debugMode ? 0 : 2;
        PLog.TraceMode mode = debugMode ? PLog.TraceMode.all : PLog.TraceMode.offline;
        PLog.StoreMode storeMode = debugMode ? PLog.StoreMode.flexible : PLog.StoreMode.fixed;
        NetworkEngine.enableLogging(true, level);
        NetworkEngine.traceLogging(mode, storeMode, CDirectoryUtil.logDir);
    }


    /**
     * Remembers the last activity passed to onActivityCreated or onActivityResumed. Nothing clears
     * it on pause or destroy, so the reference empties only when that activity is collected.
     */
    private static class TopActivityTracker extends BaseActivityLifecycleCallbacks {

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            super.onActivityCreated(activity, savedInstanceState);
            topActivityRef = new WeakReference<>(activity);
            logger.verbose(String.format("[onActivityCreated] topActivity=%s", getTopActivity()));
        }

        @Override
        public void onActivityResumed(Activity activity) {
            super.onActivityResumed(activity);
            topActivityRef = new WeakReference<>(activity);
            logger.verbose(String.format("[onActivityResumed] topActivity=%s", getTopActivity()));
        }

        /**
         * Weak, so that the tracker does not keep a finished activity in memory.
         */
        private WeakReference<Activity> topActivityRef;

        @Nullable
        public Activity getTopActivity() {
            try {
                // Any exception while reading the reference is printed and reported as null.
                return topActivityRef != null ? topActivityRef.get() : null;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }
    }

    private TopActivityTracker activityTracker;

    @Nullable
    public Activity getTopActivity() {
        // Null until onLaunchLayout has registered the tracker.
        return activityTracker != null ? activityTracker.getTopActivity() : null;
    }
}
