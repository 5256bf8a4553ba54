/*
 * Wraps UpdateHelper for the app. It forwards query and download requests, turns each helper
 * callback into an UpdateEvent posted through NotificationCenter, and installs the package
 * automatically once it is prepared. start must run before the other instance methods, because it
 * creates the helper they dereference. Handlers receive events after register, which wraps each
 * one in an EventSubscriber; reportVersion is an independent static call that reports the
 * installed version code until one request succeeds.
 */
package com.tencent.qtcf.update;

import android.content.Context;
import android.content.Intent;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.alg.config.PrefsUtils;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.IntentUtils;
import com.tencent.qtcf.step.CFContext;
import com.tencent.tgp.util.VersionUtil;

import java.lang.ref.WeakReference;

public class UpdateManager {

    private static final ALog.ALogger logger = new ALog.ALogger("CFUpdate", "UpdateManager");

    private UpdateHelper helper;

    private boolean autoInstall;

    public void setAutoInstall(boolean autoInstall) {
        this.autoInstall = autoInstall;
    }

    public enum UpdateEvent {
        QUERY_BEGIN,
        DOWNLOAD_BEGIN,

        QUERY_ERROR,
        DOWNLOAD_ERROR,
        PACKAGE_ERROR,

        UPDATE_INFO,
        PACKAGE_PREPARED,

        OTHER_ERROR,

        ABORT_UPDATE,
    }

    /**
     * Each handler keeps a weak reference to the subscriber register created for it, so unregister
     * can remove that exact subscriber; registering twice overwrites the reference, and the first
     * subscriber can then no longer be removed through this handler.
     */
    public static abstract class UpdateEventHandler {

        private WeakReference<EventSubscriber> subscriber;

        protected abstract void onUpdateEvent(UpdateEvent event);

        private void setSubscriber(EventSubscriber subscriber) {
            this.subscriber = new WeakReference<>(subscriber);
        }

        private EventSubscriber getSubscriber() {
            // Returns null before register or once the subscriber has been collected, in which
            // case unregister does nothing.
            return subscriber == null ? null : subscriber.get();
        }

    }

    private static class EventSubscriber implements Subscriber<UpdateEvent> {

        private UpdateEventHandler handler;

        public EventSubscriber(UpdateEventHandler handler) {
            this.handler = handler;
        }

        @Override
        public void onEvent(UpdateEvent data) {
            handler.onUpdateEvent(data);
        }
    }

    private UpdateHelper.UpdateError lastError;

    private Context context;

    public UpdateManager(Context context) {
        this.context = context;
    }

    public void start() {
        // Each call replaces the helper, dropping any query result or ready package held by the
        // previous one; integrity checking and auto-install are both switched on.
        helper = new UpdateHelper(context);
        helper.setListener(helperListener);
        helper.setCheckIntegrity(true);
        setAutoInstall(true);
    }

    public static void reportVersion(final Context context) {
        if (context == null) {
            return;
        }
        long lUin = AuthorizeSession.getInstance().getUin();
        int versionCode = VersionUtil.getVersionCode();
        // The preference key includes the version code, for example Version_Report_120, so each
        // new version is reported separately.
        final String key = "Version_Report_" + versionCode;

        boolean isReported = PrefsUtils.getBoolean(context, key, false);
        TLog.debug("UpdateManager", "reportVersion isReported = " + isReported);

        if (!isReported) {
            String url = String.format("http://update.example/lua/tgp_app/report_dowload_tgpapp?version=%d&user_id=%s&client_type=%d", versionCode, lUin, 15);
            // Debug builds send the report to the test host instead.
            if (AppConfig.isDebugMode()) {
                url = String.format("http://test.update.example/lua/tgp_app/report_dowload_tgpapp?version=%d&user_id=%s&client_type=%d", versionCode, lUin, 15);
            }
            TLog.debug("UpdateManager", "report version url :" + url);
            Downloader.Factory.create(url, false).download(new Downloader.Callback<String>() {

                @Override
                public void onStart(String requestUrl) {
                }

                @Override
                public void onProgress(String requestUrl, float downloadPercent) {
                }

                @Override
                public void onFinish(String requestUrl, Downloader.ResultCode code, String filePath) {
                    TLog.info("UpdateManager", "reportVersion result = " + code);
                    // The flag is stored only on SUCCESS, so a failed report is retried on the
                    // next call.
                    if (code == Downloader.ResultCode.SUCCESS) {
                        PrefsUtils.putBoolean(context, key, true);
                    }
                }
            });
        }
    }

    public boolean hasUpdate() {
        return helper.hasUpdate();
    }

    public boolean isForceUpdate() {
        return helper.isForceUpdate();
    }

    public String getReleaseNote() {
        return helper.getReleaseNote();
    }

    public boolean isPackageReady() {
        return helper.isPackageReady();
    }

    public UpdateHelper.UpdateError getLastError() {
        return lastError;
    }

    public void downloadPackage() {
        startDownload();
    }

    /**
     * Starts the install activity for the helper's package path and returns true, or returns false
     * when no package is ready.
     */
    public boolean installIfReady() {
        if (helper.isPackageReady()) {
            installPackage(helper.getPackagePath());
            return true;
        }

        return false;
    }

    public void checkForUpdate() {
        queryUpdate();
    }

    /**
     * The handler is wrapped so NotificationCenter receives a Subscriber<UpdateEvent>; posted
     * events then reach onUpdateEvent.
     */
    public void register(UpdateEventHandler handler) {
        EventSubscriber subscriber = new EventSubscriber(handler);
        handler.setSubscriber(subscriber);
        NotificationCenter.getInstance().subscribe(UpdateEvent.class, subscriber);
    }

    public void unregister(UpdateEventHandler handler) {
        EventSubscriber subscriber = handler.getSubscriber();
        if (subscriber != null) {
            NotificationCenter.getInstance().unsubscribe(UpdateEvent.class, subscriber);
        }
    }

    public void queryUpdate() {
        // Only negative uins are skipped here; a uin of 0 still posts QUERY_BEGIN, followed by
        // QUERY_ERROR from the helper, which rejects values of zero or less.
        if (AuthorizeSession.getInstance().getUin() >= 0) {
            postEvent(UpdateEvent.QUERY_BEGIN);
            helper.queryUpdate(AuthorizeSession.getInstance().getUin());
        }
    }

    private void startDownload() {
        // DOWNLOAD_BEGIN is posted before the helper's checks, so it also appears when the helper
        // ignores the request because a download is already running.
        postEvent(UpdateEvent.DOWNLOAD_BEGIN);

        helper.downloadPackage();
    }

    private void installPackage(String filePath) {
        Intent intent = IntentUtils.getInstallIntent(filePath);
        context.startActivity(intent);
    }

    /**
     * Initialised together with the instance, so it exists before start passes it to the helper.
     */
    private UpdateHelper.OnUpdateListener helperListener = new UpdateHelper.OnUpdateListener() {
        @Override
        public void onError(UpdateHelper.UpdateError error) {
            logger.error("update error: " + error);
            // lastError keeps the most recent failure and is not cleared by later successful
            // steps.
            lastError = error;

            // OTHER_ERROR is only the default; every current UpdateError value is mapped below
            // into query, download or package failures.
            UpdateEvent event = UpdateEvent.OTHER_ERROR;
            switch (error) {
                case QUERY_ERROR:
                case QUERY_ENCOUNTER_DOWNLOAD:
                    event = UpdateEvent.QUERY_ERROR;
                    break;
                case DOWNLOAD_ERROR:
                case DOWNLOAD_BUSY:
                case DOWNLOAD_LACK_INFO:
                    event = UpdateEvent.DOWNLOAD_ERROR;
                    break;
                case DOWNLOAD_CHECKSUM_WRONG:
                case DOWNLOAD_FILE_DAMAGED:
                    event = UpdateEvent.PACKAGE_ERROR;
                    break;
            }
            postEvent(event);
        }

        @Override
        public void onUpdateInfo(boolean hasUpdate, boolean forceUpdate, String note) {
            logger.info("query result: hasNewVersion" + hasUpdate + ", needForce=" + forceUpdate + ", releaseNote=" + note);
            postEvent(UpdateEvent.UPDATE_INFO);
        }

        @Override
        public void onPackagePrepared(String filePath) {
            logger.info("package prepared: filePath=" + filePath);
            // The event is posted first; installIfReady then re-checks readiness, which the helper
            // sets before calling back.
            postEvent(UpdateEvent.PACKAGE_PREPARED);

            if (autoInstall) {
                installIfReady();
            }
        }
    };

    private void postEvent(UpdateEvent event) {
        NotificationCenter.getInstance().post(event);
    }

}
