/*
 * Binds an extra QQ or WeChat account to the session that is currently logged in. initData hosts a
 * LoginTypeFragment and registers this activity as its SSO listener. When the fragment reports a
 * WeChat auth code or a QQ uin with its access token, bindAccount sends a BindAccountProtocol
 * request built from the current session's key and account type. On success it posts an
 * AccountGroupChangeEvent with isAdd true and closes; on failure it shows the returned message and
 * closes as well.
 */
package com.tencent.qt.sns.zone;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.base.TitleBarActivity;
import com.tencent.qt.sns.login.LoginTypeFragment;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.mta.CFMTAHelper;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.protocol.BindAccountProtocol;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.tgp.network.ProtocolCallback;

public class AddAccountActivity extends TitleBarActivity implements LoginTypeFragment.OnSSOLoginListener {

    LoginTypeFragment loginTypeFragment;

    /**
     * Session of the logged-in user, read in initData; bindAccount takes the session key and
     * target account type from it.
     */
    private AuthorizeSession authorizeSession;

    public static void start(Context context) {
        context.startActivity(new Intent(context, AddAccountActivity.class));
    }

    @Override
    protected int getLayoutId() {
        return R.layout.cf_activity;
    }

    @Override
    protected void initData() {
        super.initData();
        setTitle("绑定账号");

        authorizeSession = CFApplication.getCurrentAuthorizeSession(getApplicationContext());

        findViewById(R.id.ll_content).setBackgroundColor(getResources().getColor(R.color.normal_bg_color));

        loginTypeFragment = new LoginTypeFragment();
        Bundle bundle = LoginTypeFragment.createArguments(true);

        loginTypeFragment.setArguments(bundle);
        // Registers this activity so the fragment's login results arrive in onWXLogin and
        // onQQLogin.
        loginTypeFragment.setSsoLoginListener(this);

        getSupportFragmentManager().beginTransaction().add(R.id.ll_content, loginTypeFragment).commit();
    }

    @Override
    protected void initTitleViewHeight() {
        super.initTitleViewHeight();
        TitleBgUtil.applyDarkTitleStyle(titleView);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Each activity result is also handed to the login fragment, so the fragment's login flow
        // can read results that come back through this activity.
        if (loginTypeFragment != null) {
            loginTypeFragment.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onWXLogin(final SendAuth.Resp resp) {
        TLog.debug("AddAccountActivity", "onWXLogined, code:" + resp.code);
        // For WeChat the auth code, not a user id, is sent as the account, and it later becomes
        // the event's uuid.
        bindAccount(resp.code, AccountType.AccountType_WeChat.getValue(), null);
        CFMTAHelper.reportEvent("账号管理_完成登录次数");
    }

    @Override
    public void onQQLogin(final long userId, final byte[] qqAccessToken) {
        TLog.debug("AddAccountActivity", "onQQLogined, uin:" + userId);
        bindAccount(String.valueOf(userId), AccountType.AccountType_QQ.getValue(), qqAccessToken);
        CFMTAHelper.reportEvent("账号管理_完成登录次数");
    }

    private void bindAccount(final String account, final int accountType, byte[] qqAccessToken) {
        final String sessionKey = authorizeSession.getSessionKey();

        // A missing session key or account aborts with an error toast and leaves the screen open.
        if (TextUtils.isEmpty(sessionKey) || TextUtils.isEmpty(account)) {
            UIUtil.showToast(activity, "数据异常，请稍后重试", false);
            return;
        }

        BindAccountProtocol.Param param;
        // Only QQ binds carry the access token; in both branches the target account type comes
        // from the current session.
        if (accountType == AccountType.AccountType_QQ.getValue()) {
            int toAccountType = authorizeSession.getAccountType();
            param = new BindAccountProtocol.Param(toAccountType, sessionKey, accountType, account, qqAccessToken);
        } else {
            int toAccountType = authorizeSession.getAccountType();
            param = new BindAccountProtocol.Param(toAccountType, sessionKey, accountType, account);
        }

        new BindAccountProtocol().request(param, new ProtocolCallback<BindAccountProtocol.Result>() {

            @Override
            public void onSuccess(BindAccountProtocol.Result result) {
                // The response can arrive after the user has left; a finishing or destroyed
                // activity is neither toasted nor finished again.
                if (isFinishingOrDestroyed()) {
                    return;
                }
                UIUtil.showToast(activity, "绑定账号成功", false);

                AccountGroupChangeEvent event = new AccountGroupChangeEvent();
                event.uuid = account;
                event.isAdd = true;
                // Posted before finish so NotificationCenter listeners learn of the newly bound
                // account.
                NotificationCenter.getInstance().post(event);

                finish();
            }

            @Override
            public void onFailure(int errCode, String errMsg) {
                if (isFinishingOrDestroyed()) {
                    return;
                }
                UIUtil.showToast(activity, errMsg, false);
                // A failure also closes the screen, so a retry means opening it again.
                finish();
            }
        });
    }
}
