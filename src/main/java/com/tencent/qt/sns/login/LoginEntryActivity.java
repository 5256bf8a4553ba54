/*
 * Runs the login entry screen by hosting LoginTypeFragment, which reports a finished WeChat
 * authorization or QQ sign-in back through OnSSOLoginListener. Each callback records the account
 * type on the application's shared AuthorizeSession, shows a loading dialog and calls
 * ConnectorService.tryLogin. The outcome comes back through NotificationCenter, either as a
 * ProxySuccessEvent or on the "proxy_fail_event" topic. On success the activity sends a profile
 * update, then opens the zone chooser or MainActivity and finishes. The loginPending flag
 * remembers that the dialog should be visible, so onResume can show it when an earlier attempt was
 * skipped during a pause.
 */
package com.tencent.qt.sns.login;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.view.KeyEvent;

import com.tencent.common.base.QTActivity;
import com.tencent.common.log.TLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.notification.TopicSubscriber;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.main.MainActivity;
import com.tencent.qt.sns.login.loginservice.ConnectorService;
import com.tencent.qt.sns.login.loginservice.LoginEvent;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.views.QTProgressDialog;
import com.tencent.qt.sns.zone.ChooseZoneActivity;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.UpdateProfileProtocol;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.ProtocolCallback;
import com.tencent.tgp.network.ProtocolResult;

public class LoginEntryActivity extends QTActivity implements LoginTypeFragment.OnSSOLoginListener {
    private QTProgressDialog progressDialog;
    private AuthorizeSession authorizeSession;
    LoginTypeFragment loginTypeFragment;
    /**
     * Subscribed only in initContentView, and the login callbacks never subscribe it again, so
     * only the first success event in this activity's lifetime is handled.
     */
    private Subscriber<LoginEvent.ProxySuccessEvent> proxySuccessSubscriber = new Subscriber<LoginEvent.ProxySuccessEvent>() {
        @Override
        public void onEvent(LoginEvent.ProxySuccessEvent event) {
            NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
            // The subscriber is removed before this check, so an event that arrives while the
            // activity is finishing still leaves nothing registered.
            if (isFinishingOrDestroyed()) {
                return;
            }

            dismissLoadingDialog();
            // updateProfile reads authorizeSession before enterMainZone calls finish; the profile
            // request runs without waiting for its reply.
            updateProfile();
            enterMainZone();

            TLog.debug("LoginEntryActivity", String.format("[onEvent] event=%s", event));
        }
    };
    private TopicSubscriber<Object> proxyFailSubscriber = new TopicSubscriber<Object>() {
        @Override
        public void onEvent(String topic, Object event) {
            // Also one-shot. It unsubscribes on the first failure event and then only clears the
            // dialog and shows a toast. Each new login attempt subscribes it again.
            NotificationCenter.getInstance().unsubscribe("proxy_fail_event", proxyFailSubscriber);
            dismissLoadingDialog();
            UIUtil.showToast(LoginEntryActivity.this, "登录失败,请稍后重试", true);
        }
    };
    /**
     * Set by showLoadingDialog even when the dialog could not be created because the activity was
     * not visible; onResume reads it to try again.
     */
    private boolean loginPending = false;
    private Runnable dismissLoadingTask = new Runnable() {
        @Override
        public void run() {
            dismissLoadingDialog();
        }
    };

    /**
     * 启动本页面
     *
     * @param context
     */
    public static final void start(Context context) {
        Intent intent = new Intent(context, LoginEntryActivity.class);
        context.startActivity(intent);
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initContentView() {
        super.initContentView();
        // Shared session object whose ticket the login callbacks fill in, and which enterMainZone
        // and updateProfile read after success.
        authorizeSession = CFApplication.getCurrentAuthorizeSession(getApplicationContext());
        this.findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.normal_bg_color));
        this.loginTypeFragment = new LoginTypeFragment();
        Bundle bundle = LoginTypeFragment.createArguments(false);
        loginTypeFragment.setArguments(bundle);
        loginTypeFragment.setSsoLoginListener(this);
        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, loginTypeFragment).commit();
        // Both subscriptions are also removed in onDestroy, so a pending login cannot call back
        // into a destroyed activity.
        NotificationCenter.getInstance().subscribe("proxy_fail_event", proxyFailSubscriber);
        NotificationCenter.getInstance().subscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Also clears loginPending and closes the dialog window together with the activity.
        dismissLoadingDialog();
        NotificationCenter.getInstance().unsubscribe(LoginEvent.ProxySuccessEvent.class, proxySuccessSubscriber);
        NotificationCenter.getInstance().unsubscribe("proxy_fail_event", proxyFailSubscriber);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Covers the case where showLoadingDialog ran while the activity was hidden and returned
        // without creating the dialog.
        if (loginPending)
            showLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Quick login is launched with the host activity, so its result arrives here; the fragment
        // handles request codes 1201, 1202 and 1.
        if (loginTypeFragment != null) {
            loginTypeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back restarts the app through LaunchActivity instead of closing this screen; if that
        // throws, the key falls through to the default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            try {
                LaunchActivity.restartWithExit(this);
                return true;
            } catch (Exception e) {
                TLog.printStackTrace(e);
            }
        }
        return super.onKeyDown(keyCode, event);
    }


    @Override
    public void onWXLogin(SendAuth.Resp baseResp) {
        TLog.info("LoginEntryActivity", "onWXLogined code:" + baseResp.code);
        // The fail subscriber is one-shot, so each attempt registers it again before starting the
        // login.
        NotificationCenter.getInstance().subscribe("proxy_fail_event", proxyFailSubscriber);
        showLoadingDialog();
        // The ticket gets the WeChat account type and auth code before the local broadcast and
        // before tryLogin is called.
        authorizeSession.getMcfTicket().setAccountType(AccountType.AccountType_WeChat.getValue());
        authorizeSession.getMcfTicket().setWxCode(baseResp.code);
        broadcastAuthorized(String.valueOf(authorizeSession.getSessionKey()));
        ConnectorService.getDefault().tryLogin();
    }

    @Override
    public void onQQLogin(long uin, byte[] sig) {
        TLog.info("LoginEntryActivity", "onQQLogined account:" + uin);
        // Only the account type is written to the ticket here; uin appears only in the log and sig
        // is not used.
        authorizeSession.getMcfTicket().setAccountType(AccountType.AccountType_QQ.getValue());
        NotificationCenter.getInstance().subscribe("proxy_fail_event", proxyFailSubscriber);
        showLoadingDialog();
        ConnectorService.getDefault().tryLogin();
    }

    private void enterMainZone() {
        // A stored zone of 0 means none was saved for this session, so the user picks one; for
        // example a saved zone 5 opens MainActivity with KEY_ENTER_ZONE set to 5.
        int zoneId = ZoneManager.readLastZone(authorizeSession.getSessionId());
        if (zoneId == 0) {
            ChooseZoneActivity.start(this);
        } else {
            Intent intent = new Intent();
            intent.setClass(this, MainActivity.class);
            intent.putExtra("KEY_ENTER_ZONE", zoneId);
            // FLAG_ACTIVITY_CLEAR_TASK exists only from API 11, so older devices get NEW_TASK
            // alone and keep the existing task stack.
            int flag = Build.VERSION.SDK_INT >= 11 ? Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK : Intent.FLAG_ACTIVITY_NEW_TASK;
            intent.addFlags(flag);
            startActivity(intent);
        }
        // Runs on both branches, so this screen always closes after a successful login.
        finish();
    }

    /**
     * Sends the session key as a local broadcast under the wt_authorized action for in-process
     * receivers.
     */
    private void broadcastAuthorized(String account) {
        Intent intent = new Intent("com.tencent.sns.login.wt_authorized");
        intent.putExtra("loginmanger_key_account", account);

        LocalBroadcastManager.getInstance(activity).sendBroadcast(intent);
    }

    private void updateProfile() {
        UpdateProfileProtocol protocol = new UpdateProfileProtocol();
        UpdateProfileProtocol.Param param = new UpdateProfileProtocol.Param();
        param.accountType = authorizeSession.getAccountType();
        param.accountName = authorizeSession.getSessionKey();
        param.sessionTicket = authorizeSession.getSig();
        // QQ accounts send the uin and every other account type sends the WeChat openid; the
        // callback ignores both success and failure.
        if (authorizeSession.getAccountType() == AccountType.AccountType_QQ.getValue()) {
            param.uin = authorizeSession.getUin();
        } else
            param.wxOpenid = authorizeSession.getPlatOpenId();
        protocol.request(param, new ProtocolCallback<ProtocolResult>() {
            @Override
            public void onSuccess(ProtocolResult result) {
                //do nothing
            }

            @Override
            public void onFailure(int errCode, String errMsg) {

            }
        });
    }

    /**
     * Creates the dialog lazily with a 20-second timeout. If no dialog exists yet and the activity
     * is not visible, it returns with loginPending still true. An existing dialog is shown again
     * only when the activity is visible and the dialog is not already showing.
     */
    void showLoadingDialog() {
        loginPending = true;
        if (progressDialog == null) {
            if (!isVisible()) {
                TLog.warn("LoginEntryActivity", "can't show dialog, when activity is paused");
                return;
            }
            progressDialog = QTProgressDialog.showWithTimeout(this, getString(R.string.logining), 20.0F);
            if (progressDialog != null) {
                progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                });
                progressDialog.showWithAnimation();
            }
        } else if (isVisible()) {
            if (!progressDialog.isShowing())
                progressDialog.showWithAnimation();
        }
    }

    /**
     * Clearing loginPending keeps onResume from showing the dialog again; the dialog object is
     * kept for reuse.
     */
    void dismissLoadingDialog() {
        loginPending = false;
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
    }
}
