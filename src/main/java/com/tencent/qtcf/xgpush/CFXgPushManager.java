/*
 * Starts and stops push registration by following login state. start creates the token helper and
 * subscribes to login events. On a proxy login event, the device is registered under an account
 * chosen by account type, and that account is handed to the token helper; a logout unregisters it.
 * The registered flag is shared between the login listener and the registration callback, so that
 * a registration finishing after a logout is undone.
 */
package com.tencent.qtcf.xgpush;

import android.content.Context;

import com.tencent.android.tpush.XGIOperateCallback;
import com.tencent.android.tpush.XGPushConfig;
import com.tencent.android.tpush.XGPushManager;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginmanager.LoginMonitor;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qtcf.common2.ALog;
import com.tencent.qtcf.step.CFContext;

public class CFXgPushManager {
    private static final ALog.ALogger logger = new ALog.ALogger("CFXgPush","CFXgPushManager");

    private Context context;
    private boolean registered;
    private CFXgPushTokenHelper tokenHelper;

    public CFXgPushManager(Context context) {
        this.context = context;
    }

    public void start() {
        // Must be created before observeLogin registers the listener, because onProxyEvent calls
        // tokenHelper.
        tokenHelper = new CFXgPushTokenHelper();
        observeLogin();
    }

    private void observeLogin() {
        LoginMonitor loginMonitor = new LoginMonitor(context, CFContext.getLoginManager());
        loginMonitor.register(new LoginMonitor.LoginAndConnectListener() {
            @Override
            public void onSSOEvent(String account) {

            }

            @Override
            public void onProxyEvent(String journeyAccount, String tgpAccount, String uuid) {
                // Set before registerPush is called, so the success callback treats this
                // registration as still wanted.
                registered = true;
                // QQ accounts register under journeyAccount and pass tgpAccount as the uuid. Every
                // other account type uses tgpAccount for both values; the uuid argument of the
                // event is not used.
                if (AuthorizeSession.getInstance().getAccountType() == AccountType.AccountType_QQ.getValue()) {
                    startPushService(journeyAccount);
                    tokenHelper.onAccountLogin(journeyAccount, tgpAccount);
                } else {
                    startPushService(tgpAccount);
                    tokenHelper.onAccountLogin(tgpAccount, tgpAccount);
                }
            }

            @Override
            public void onLogoutEvent() {
                registered = false;
                stop();
            }
        });
    }

    /**
     * One callback is shared by every registerPush call. If a logout cleared the flag before
     * success arrives, the device is unregistered again.
     */
    private XGIOperateCallback registerCallback = new XGIOperateCallback() {
        @Override
        public void onSuccess(Object data, int flag) {
            // A logout may have happened before the registration completed
            if (!registered) {
                XGPushManager.unregisterPush(context);
            }
            logger.info("registerPush success: status=" + flag);
        }

        @Override
        public void onFail(Object data, int errCode, String msg) {
            logger.error("registerPush failed: status=" + errCode);
        }
    };

    private void startPushService(final String account) {
        logger.info("push agent starting...");
        logger.info("startPushService account:" + account);

        XGPushConfig.enableDebug(context, false);
        // Runs before registerPush, so any overriding access id and key are already set when
        // registration starts.
        applyDebugAccessConfig();

        try {
            XGPushManager.registerPush(context, account, registerCallback);
        } catch (Exception exp) {
            logger.error("register push error: " + exp);
        }

        // Registration reports its result through the callback, so the token may still be empty
        // here; CFXgPushTokenHelper polls for that case.
        String token = XGPushConfig.getToken(context);
        logger.info("push agent started, device token: " + token);
    }

    private void applyDebugAccessConfig() {

        // Each property overrides its setting only when present in AppConfig; an absent key leaves
        // the current value untouched.
        String debugAccessId =  AppConfig.properties.getProperty("XG_V2_ACCESS_ID");
        if (debugAccessId != null) {
            long debugAccessIdLong = Long.parseLong(debugAccessId);
            logger.info("use debug accessId: " + debugAccessId);
            XGPushConfig.setAccessId(context, debugAccessIdLong);
        }

        String debugAccessKey =  AppConfig.properties.getProperty("XG_V2_ACCESS_KEY");
        if (debugAccessKey != null) {
            logger.info("use debug accessKey");
            XGPushConfig.setAccessKey(context, debugAccessKey);
        }
    }

    /**
     * Does not touch the registered flag; onLogoutEvent clears the flag before calling stop.
     */
    public void stop() {
        logger.info("push agent stoped...");
        XGPushManager.unregisterPush(context);
    }
}
