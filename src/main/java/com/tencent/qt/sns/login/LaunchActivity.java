/*
 * Entry screen that shows a themed splash, waits for its first layout pass and then routes the
 * user. After a logout it opens the login entry, and with an exit flag it finishes. Otherwise it
 * either quick-logs-in straight to MainActivity or opens the login entry after 2 seconds. onResume
 * posts message 100 after 0 or 1000 ms, and launchHandler re-posts it every 50 ms until
 * layoutListener sets layoutReady, then calls proceedLaunch. startMainActivity forwards a
 * deep-link URL, zone, tab and any push custom content. The static helpers re-enter this activity
 * with the extras that select these routes.
 */
package com.tencent.qt.sns.login;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.IntentCompat;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewTreeObserver;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NumberUtils;
import com.tencent.common.util.SafeIntent;
import com.tencent.imageloader.core.ImageLoader;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.login.Theme;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.LoginEvent;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.qtcf.update.UpdateManager;

public class LaunchActivity extends QTActivity {
    /**
     * Re-read from the intent in both onNewIntent and onResume; it also gates page reporting.
     */
    private boolean isExit;
    private boolean isLogout;
    /**
     * Cleared in onPause, so push content can be read again after the next resume; set once
     * non-empty content is read.
     */
    private boolean pushConsumed;
    private String pushContent;
    /**
     * 有没有页面跳转(通过web)
     */
    private String dataUrl;
    /**
     * Its session id selects the last saved zone in startMainActivity.
     */
    private AuthorizeSession authorizeSession;
    /**
     * True only when the theme background was applied. It arms a single 1-second splash delay in
     * onResume and is cleared there.
     */
    private boolean themeApplied;

    /**
     * 检查渲染(layout)是否完成
     */
    private boolean layoutReady = false;

    /**
     * 带退出标记回到LaunchActivity
     * <p/>
     * 清除其上的所有Activity，LaunchActivity收到后自行结束
     */
    public static void restartWithExit(Context context) {
        // 退出前清理图片缓存
        ImageLoader.getInstance().clearMemoryCache();
        Intent i = new Intent(context, LaunchActivity.class);
        i.putExtra("key_exit", true);
        // With CLEAR_TOP, an existing instance receives this intent in onNewIntent and finishes. A
        // new instance reads key_exit in onResume, and proceedLaunch finishes it.
        i.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(i);
    }

    public static void restartForLogout(Context context) {
        if (context != null) {
            Intent i = new Intent(context, LaunchActivity.class);
            // makeRestartActivityTask builds an intent that starts LaunchActivity as the root of a
            // cleared task. The isLogout extra is put on that intent, which is the one started.
            Intent intent = Intent.makeRestartActivityTask(i.getComponent());
            intent.putExtra("isLogout", true);
            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            context.startActivity(intent);
        }
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        TLog.i("LifecycleTracer", "LifecycleTracer LaunchActivity onCreate");
        authorizeSession = CFApplication.getCurrentAuthorizeSession(getApplicationContext());

        UpdateManager.reportVersion(activity);

        setContentView(R.layout.fragment_entry_post);

        // Read once here to skip the theme; proceedLaunch reads the same extra again from the
        // current intent.
        isLogout = getIntent().getBooleanExtra("isLogout", false);
        if (getIntent().getData() != null) {
            dataUrl = getIntent().getDataString();
        }

        MtaHelper.traceEvent("程序启动");

        // applyBackground's return value decides whether the first resume waits 1 second.
        if (!isLogout) {
            Theme.downloadBackground();
            themeApplied = Theme.applyBackground(findViewById(R.id.root_view), 0);
        }
    }

    @Override
    public void onDestroy() {
        // Detaches the subscriber so a later ProxySuccessEvent cannot reach a destroyed activity.
        NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
        super.onDestroy();
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // setIntent must come first, so that getIntent here and in onResume sees the new extras
        // rather than the launching ones.
        setIntent(intent);
        isExit = SafeIntent.getBooleanExtraSafe(getIntent(), "key_exit", false);
        if (isExit) {
            finish();
        }
    }

    @Override
    public void onResume() {
        // 是否是退出目的
        isExit = getIntent().getBooleanExtra("key_exit", false);

        super.onResume();

        TLog.i("LifecycleTracer", "LifecycleTracer LaunchActivity onResume, isExit? " + isExit);
        // 等待一秒给用户看启动画面,仅首次
        int delay = 0;
        // Example: on the first resume after the theme was applied, with no logout or exit, the
        // delay is 1000 ms. themeApplied is then cleared, so later resumes use 0.
        if (themeApplied && !isLogout && !isExit) {
            themeApplied = false;
            delay = 1000;
        }
        MainLooper.getInstance().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Removing pending message 100 first keeps repeated resumes from starting parallel
                // polling chains.
                launchHandler.removeMessages(100);
                launchHandler.obtainMessage(100).sendToTarget();
            }
        }, delay);
    }

    @Override
    public void onPause() {
        pushConsumed = false;
        super.onPause();
    }

    @Override
    protected void reportPageResume() {
        if (!isExit) {
            super.reportPageResume();
        }
    }

    @Override
    protected void reportPagePause() {
        if (!isExit) {
            super.reportPagePause();
        }
    }

    /**
     * Created with the activity, so it runs on the main looper. Example: if layout completes at
     * 120 ms, the 50 ms re-posts reach proceedLaunch at about 150 ms.
     */
    private Handler launchHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 100) {
                if (!layoutReady) {
                    launchHandler.sendMessageDelayed(
                            launchHandler.obtainMessage(100), 50);
                }else {
                    proceedLaunch();
                }
            }
        }
    };

    @Override
    public void setContentView(View view) {
super.setContentView(view);
        // Detaching the listener from the old root before switching keeps it registered on exactly
        // one view.
        if (rootView != null) {
            removeLayoutListener(rootView, layoutListener);
        }
        rootView = view;
        if (rootView != null) {
            rootView.getViewTreeObserver().addOnGlobalLayoutListener(layoutListener);
        }
    }

    private View rootView;

    /**
     * Removes itself on the first call, so OnLayoutEvent is published and layoutReady is set once
     * per root view.
     */
    ViewTreeObserver.OnGlobalLayoutListener layoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            removeLayoutListener(rootView, this);
            TLog.i("LifecycleTracer", "LifecycleTracer LaunchActivity onLayout");
            NotificationCenter.getInstance().publish(new OnLayoutEvent());
            layoutReady = true;
        }
    };

    /**
     * Before Jelly Bean only removeGlobalOnLayoutListener exists. The newer name is used only
     * behind the API check, which is why NewApi is suppressed.
     */
    @SuppressLint("NewApi")
    public static void removeLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
        int currentapiVersion = Build.VERSION.SDK_INT;
        if (currentapiVersion < Build.VERSION_CODES.JELLY_BEAN) {
            v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
        } else {
            v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
        }
    }

    /**
     * Priority order: the logout extra, then isExit, then login. The finally block logs the
     * elapsed time even if a branch throws.
     */
    private void proceedLaunch() {
        long t = System.currentTimeMillis();
        TLog.d("LaunchActivity", "LaunchActivity onResume(" + this + "):start time = " + t);
        try {
            if (getIntent().getBooleanExtra("isLogout", false)) {
                // 当注销退回这里时，直接进入登陆页面
                LoginEntryActivity.start(activity);
            } else if (isExit) {
                //防止窗口闪现
                finish();
                TLog.i("LaunchActivity", "exit");
            } else {//准备直接登陆
                login();
            }
        } finally {
            long t2 = System.currentTimeMillis();
            TLog.d("LaunchActivity", "LaunchActivity onResume(" + this + "):end time = " + t2 + " , execute time = " + (t2 - t));
        }
    }

    private void login() {
        // 登陆尝试
        TLog.d("LaunchActivity", "call login()");
        ConnectorService service = ConnectorService.getDefault();
        // On quick login, tryLogin is started and MainActivity is opened at once without waiting
        // for its outcome. Otherwise the login entry opens after 2000 ms.
        if (service.canQuickLogin()) {
            service.tryLogin();
            //快速登录
            startMainActivity();
        } else {
            MainLooper.getInstance().postDelayed(new Runnable() {
                @Override
                public void run() {
                    LoginEntryActivity.start(activity);
                }
            }, 2000);
        }
    }

    private void startMainActivity() {
        TLog.i("LaunchActivity", "[startMainActivity]");
        MtaHelper.traceEvent("从屏障界面进入主界面");
        readPushContent();
        Intent intent = new Intent();
        intent.setClass(LaunchActivity.this, MainActivity.class);
        if(!TextUtils.isEmpty(dataUrl)){
            intent.putExtra("cf_web_url",dataUrl);
        }

        // The saved zone is the default, and a positive zoneId query parameter overrides it. For
        // example, "zoneId=5" gives 5, while "zoneId=0" keeps the saved zone. tabIndex is
        // forwarded only when positive.
        int defaultZoneId = ZoneManager.readLastZone(authorizeSession.getSessionId());
        Uri jumpUri = SafeIntent.getDataSafe(LaunchActivity.this.getIntent());
        if (jumpUri != null) {
            int zoneId = NumberUtils.parseIntSafe(jumpUri.getQueryParameter("zoneId"));
            defaultZoneId = zoneId <= 0 ? defaultZoneId : zoneId;
            int tabIndex = NumberUtils.parseIntSafe(jumpUri.getQueryParameter("tabIndex"));
            if(tabIndex > 0){
                intent.putExtra("prefer_tab", tabIndex);
            }
        }
        intent.putExtra("KEY_ENTER_ZONE", defaultZoneId);

        if (!TextUtils.isEmpty(pushContent)) {
            intent.putExtra("push_content", pushContent);
        }
        // NEW_TASK with CLEAR_TASK starts MainActivity in a fresh task, removing this activity and
        // anything above it.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    /**
     * Skipped once content has been consumed since the last pause. Empty or missing custom content
     * leaves pushContent unchanged.
     */
    private void readPushContent() {
        if (pushConsumed) {
            return;
        }

        XGPushClickedResult click = XGPushManager.onActivityStarted(LaunchActivity.this);
        if (click != null) {
            String jsonStr = click.getCustomContent();
            if (jsonStr == null || TextUtils.isEmpty(jsonStr)) {
                return;
            }
            try {
                pushConsumed = true;
                TLog.d("LaunchActivity", "push jsonStr: " + jsonStr);
                pushContent = jsonStr;
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
    }

    /**
     * Published once per layout listener firing; it carries no data.
     */
    public static class OnLayoutEvent {
    }

    /**
     * Unsubscribes itself first, so it acts at most once, and starts MainActivity only while the
     * activity is still alive.
     */
    private Subscriber<LoginEvent.ProxySuccessEvent> proxySuccessSubscriber = new Subscriber<LoginEvent.ProxySuccessEvent>() {
        @Override
        public void onEvent(LoginEvent.ProxySuccessEvent event) {
            NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
            if (!isFinishingOrDestroyed()) {
                TLog.i("LaunchActivity", String.format("[onEvent] event=%s", event));
                startMainActivity();
            }
        }
    };
}
