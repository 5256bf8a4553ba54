/*
 * Acts as the startup barrier that decides where the user goes after launch. initPreMain reads the
 * logout flag and any launch URL, and initContentView shows the entry layout and applies the theme
 * background except on logout launches. Each resume posts an entry task. That task either opens
 * MainActivity at once when the user profile is ready, or starts an asynchronous identity request
 * whose listener enters the main screen or shows an error dialog. Entering the main screen passes
 * the URL and any push payload to the next activity and finishes this one.
 */
package com.tencent.qtcf.authorize;

import android.annotation.TargetApi;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.android.tpush.XGPushClickedResult;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.thread.MainLooper;
import com.tencent.qt.alg.util.PreferenceUtils;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.login.Theme;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.activity.welcome.CWelcomeActivity;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.common2.Utils2;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.userprofile.QTXIdentityAssurer;
import com.tencent.qtcf.userprofile.UserProfileError;
import com.tencent.qtcf.userprofile.UserProfileManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

/**
 * 屏障页
 */
public class LoginBarrierActivity extends TitleBarActivity {

    private static final ALog.ALogger logger = new ALog.ALogger("LoginBarrierActivity");

    private boolean isLogout;
    private boolean isResumed = false;

    private String dataUrl;

    private boolean pushHandled = false;
    private String pushContent;

    /**
     * Kept so the anonymous listeners below can reach this activity as a Context.
     */
    private Context context = this;

    @Override
    protected boolean fitsSystemWindows() {
        return false;
    }

    /**
     * Always false, so enterMainScreen always opens MainActivity and the theme branch in
     * initContentView depends only on isLogout.
     */
    private boolean shouldShowWelcome() {
        return false;
    }

    private void saveWelcomeShown() {
        // The preference name and the key both format to is_welcome_show_2.
        PreferenceUtils pre = new PreferenceUtils(this, String.format("is_welcome_show_%d", 2));
        pre.putBoolean(String.format("is_welcome_show_%d", 2), true);
    }

    @Override
    protected void onPrepare(Bundle savedInstanceState) {
        super.onPrepare(savedInstanceState);
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        setContentView(R.layout.fragment_entry_post);
        MtaHelper.traceEvent("程序启动");

        if (!isLogout && !shouldShowWelcome()) {
            Theme.downloadBackground();
            // When the background is applied with a delay, onResume holds the first entry task
            // back by 1000 ms.
            themeDelayed = Theme.applyBackground(findViewById(R.id.root_view), 0);
        }
    }

    @Override
    protected void initPreMain() {
        super.initPreMain();
        try{
            isLogout = getIntent().getBooleanExtra("isLogout", false);
            if (getIntent().getData() != null) {
                dataUrl = getIntent().getDataString();
            }
        } catch(Exception e){
            e.printStackTrace();
        }
    }

    private void determineEntryAction() {
        logger.info("in deterEntryAction");
        userProfileManager = CFContext.getUserProfileManager();
        // The login timer starts and stops around enterMainScreen within this one call, so it
        // measures only the launch of the next screen, tagged with the prepared profile's account.
        if (userProfileManager.isQtxProfilePrepared()) {
            startLoginTimerWithUin();
            enterMainScreen(userProfileManager.getAccount());
            stopLoginTimerWithUin();
        } else {
            startIdentityFlow();
        }
    }

    private void startLoginTimerWithUin() {
        Properties properties = new Properties();
        properties.setProperty("uin", "" + userProfileManager.getAccount());
        MtaHelper.traceEventStart("非首次登录时长", properties);
    }

    private void stopLoginTimerWithUin() {
        Properties properties = new Properties();
        properties.setProperty("uin", "" + userProfileManager.getAccount());
        MtaHelper.traceEventEnd("非首次登录时长", properties);
    }

    private void startLoginTimer() {
        // Uses the same event name as the uin variant but without a uin property.
        MtaHelper.traceEventStart("非首次登录时长", new Properties());
    }

    private void stopLoginTimer() {
        MtaHelper.traceEventEnd("非首次登录时长", new Properties());
    }

    private void startIdentityFlow() {
        startLoginTimer();
        setupIdentityAssurer();
    }


    private UserProfileManager userProfileManager;

    private QTXIdentityAssurer identityAssurer;
    private QTXIdentityAssurer.OnQTXIdentityListener identityListener = new QTXIdentityAssurer.OnQTXIdentityListener() {
        @Override
        public void onIdentity(String account, String nick, String pic) {
            stopLoginTimer();
            // The value logged as isDestoryed is isResumed.
            logger.info("onQTXUserProfile: account=" + account + ", isDestoryed=" + isResumed);
            clearIdentityAssurer();
            // A result that arrives after onPause is dropped and the activity stays on this
            // screen.
            if (isResumed) {
                // Activity可能已经推出
                if (account == null || nick == null) {
                    logger.error("receivered null profile");
                    showErrorDialog("登录异常", "请稍候再试");
                    return;
                }
                enterMainScreen(account);
            }
        }

        @Override
        public void onError(UserProfileError errorType) {
            logger.info("query user profile error: " + errorType.name());
            clearIdentityAssurer();
            // LOGIN_ABORTED goes home directly; every other error shows a dialog whose button also
            // goes home.
            switch (errorType) {
                case LOGIN_ABORTED:
                    Utils2.goHome(context);
                    break;
                default:
                    showErrorDialog("登录出错", "请稍候再试");
            }
        }
    };
    private List<Runnable> pendingTasks = new ArrayList<>();

    /**
     * Dropping the reference lets setupIdentityAssurer create a fresh assurer on the next entry
     * attempt.
     */
    private void clearIdentityAssurer() {
        if (identityAssurer != null) {
            logger.info("clear assurer");
            identityAssurer = null;
        }
    }

    private void setupIdentityAssurer() {
        // The null check stops a later resume from issuing a second request while one is still
        // pending.
        if (identityAssurer == null) {
            logger.info("setup assurer");
            identityAssurer = userProfileManager.createIdentityAssurer();
            identityAssurer.requestIdentity(identityListener);
        }
    }

    private void showErrorDialog(String title, String message) {
        Dialog dlg = UIUtil.showNoticeDialog(this, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Utils2.goHome(context);
            }
        }, title, message, null, "确定");
        if (dlg != null) {
            // Not cancelable, so back presses and outside taps cannot dismiss it and the button is
            // the way out.
            dlg.setCancelable(false);
        }
    }

    private void enterMainScreen(String account) {
        logger.info("in startStaff");
        if (shouldShowWelcome()) {
            startWelcomeActivity();
        } else {
            MtaHelper.traceEvent("从屏障界面进入主界面");
            startMainActivity();
        }
        // Finishing after starting the next screen takes the barrier off the back stack.
        finish();
    }

    private void startWelcomeActivity() {
        saveWelcomeShown();
        Intent intent = new Intent();
        intent.setClass(this, CWelcomeActivity.class);
        if (!TextUtils.isEmpty(dataUrl)) {
            intent.putExtra("cf_web_url", dataUrl);
        }
        startActivity(intent);
    }

    @TargetApi(11)
    private void startMainActivity() {
        // 收到推送消息的点击
        handlePushClick();

        // handlePushClick has just filled pushContent, so it can be copied into the intent below.
        Intent intent = new Intent();
        intent.setClass(this, MainActivity.class);
        if (!TextUtils.isEmpty(dataUrl)) {
            intent.putExtra("cf_web_url", dataUrl);
        }
        if (!TextUtils.isEmpty(pushContent)) {
            intent.putExtra("push_content", pushContent);
        }

        int flags = 0;
        // FLAG_ACTIVITY_CLEAR_TASK exists from API 11 and clears the current task so MainActivity
        // starts as its root; older devices get only NEW_TASK.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        } else {
            flags = Intent.FLAG_ACTIVITY_NEW_TASK;
        }
        intent.addFlags(flags);
        startActivity(intent);
    }

    private boolean themeDelayed;

    private Runnable entryTask;

    @Override
    public void onResume() {
        super.onResume();
        isResumed = true;
        int delay = 0;
        // The 1000 ms wait applies once, because themeDelayed is cleared and later resumes post
        // with no delay.
        if (themeDelayed && !isLogout) {
            themeDelayed = false;
            delay = 1000;
        }

        // The posted task is skipped if the activity pauses during the delay or a newer task was posted.
        entryTask = new Runnable() {
            @Override
            public void run() {
                if (!isResumed || entryTask != this) {
                    return;
                }
                entryTask = null;
                determineEntryAction();
                // Queued tasks run after the entry decision, inside the same posted task.
                for (Runnable r : pendingTasks) {
                    r.run();
                }
            }
        };
        MainLooper.getInstance().postDelayed(entryTask, delay);
    }

    @Override
    public void onPause() {
        isResumed = false;
        // Resetting this lets the next start of the main screen read the push click again.
        pushHandled = false;
        super.onPause();
    }

    private void handlePushClick() {
        // Keeps the push click from being read twice between a resume and the following pause.
        if (pushHandled) {
            return;
        }
        // A null result means no push click came with this start; the payload is kept only when
        // its custom content is non-empty.
        XGPushClickedResult click = XGPushManager.onActivityStarted(this);
        if (click != null) {
            String custom = click.getCustomContent();
            if (custom != null && !TextUtils.isEmpty(custom)) {
                try {
                    pushHandled = true;
                    logger.verbose("push jsonStr: " + custom);
                    pushContent = custom;
                } catch (Exception e) {
                    TLog.printStackTrace(e);
                }
            }
        }
    }

    @Override
    public void onBackPressed() {
        logger.info("in onBackPressed");
        // Back skips the default finish and delegates to Utils2.goHome instead.
        Utils2.goHome(context);
    }
}
