/*
 * Wraps one WtloginHelper, set up in the constructor, to run account login: quick login through
 * another activity, login from stored data without a password, and image-code checks. The public
 * methods start a request, keep the caller's listener in a field and return at once, while results
 * arrive later in loginListener, which reads those same fields. On success the callbacks hand a
 * QQTicket to the current authorize session, cache user info and a WtLicense, tell NetworkEngine
 * about the uin, set loggedIn and send a local broadcast, unless quickLoginMode is set. The ticket
 * callbacks set serviceListener to null after reporting a success or failure.
 */
package com.tencent.qt.sns.login.loginservice.sso;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.tencent.common.log.TLog;
import com.tencent.common.util.NumUtil;
import com.tencent.qt.base.net.NetworkEngine;
import com.tencent.qt.sns.activity.info.ex.framework.VersionUtil;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.login.loginmanager.WtUserInfo;
import com.tencent.qt.sns.login.loginservice.ticket.QQTicket;
import com.tencent.qtcf.system.CFApplication;

import java.nio.charset.Charset;
import java.util.List;

import oicq.wlogin_sdk.request.Ticket;
import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WloginLastLoginInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.sharemem.WloginSimpleInfo;
import oicq.wlogin_sdk.tools.ErrMsg;
import oicq.wlogin_sdk.tools.util;

@SuppressWarnings("deprecation")
public class QQSSOService extends SSOService {
    Context context;
    /**
     * Shared by all requests; requests made through it report back to loginListener, which is
     * registered here in the constructor.
     */
    WtloginHelper loginHelper;

    /**
     * Used both in the quick-login param and in GetStWithoutPasswd; it is static and mutable, so
     * changing it affects later requests from every instance.
     */
    public static int defaultAppId = 1085600;

    /**
     * The log, timeout, image-type and listener settings are applied once, before any request can
     * be made through loginHelper.
     */
    public QQSSOService(Context context) {
        this.context = context;
        loginHelper = new WtloginHelper(context);
        // util.LOG_LEVEL and LOGCAT_OUT are static, so each construction resets them for the whole
        // process; logcat output follows the app's debug flag.
        util.LOG_LEVEL = 1;
        util.LOGCAT_OUT = AppConfig.isDebugMode();
        loginHelper.SetAppClientVersion(0x100);
        loginHelper.SetTimeOut(5000);
        loginHelper.SetListener(loginListener);
        loginHelper.SetImgType(4);
    }

    public WtUserInfo getUserInfo() {
        // Null before any successful non-quick login, after logout, or when GetBasicUserInfo
        // failed during updateUserInfo.
        return userInfo;
    }

    public WtLicense getLicense() {
        return license;
    }

    public boolean isLoggedIn() {
        return loggedIn;
    }

    /**
     * Replaces any earlier image-code listener, so only the latest caller gets the result in
     * OnCheckPictureAndGetSt; the synchronous return code is only logged.
     */
    public void checkPicture(String account, byte[] picture, OnImageCodeListener listener) {
        this.imageCodeListener = listener;
        WUserSigInfo sigInfo = new WUserSigInfo();
        for (String domain : domains) {
            sigInfo._domains.add(domain);
        }
        int ret = loginHelper.CheckPictureAndGetSt(account, picture, sigInfo);
        TLog.debug("QQSSOService", "checkPictureAndGetSt ret = " + ret);
    }

    /**
     * The new picture is delivered to OnRefreshPictureData, which passes it to the listener stored
     * here.
     */
    public void refreshPictureData(String account, OnImageCodeListener listener) {
        this.imageCodeListener = listener;
        WUserSigInfo sigInfo = new WUserSigInfo();
        for (String domain : domains) {
            sigInfo._domains.add(domain);
        }
        loginHelper.RefreshPictureData(account, sigInfo);
    }

    public boolean isNeedLoginWithPasswd(String account) {
        return loginHelper.IsNeedLoginWithPasswd(account, 16780033L);
    }

    public byte[] getPictureData(String account) {
        return loginHelper.GetPictureData(account);
    }

    public void logout() {
        // clears at most five stored accounts
        int i = 0;
        // Each pass asks again for the most recent login and clears it; the counter ends the loop
        // after five passes even if the helper keeps returning an entry.
        while (true) {
            WloginLastLoginInfo lastInfo = loginHelper.GetLastLoginInfo();
            if (lastInfo == null || i >= 5) {
                break;
            }
            i++;
            loginHelper.ClearUserLoginData(lastInfo.mAccount, 16780033L);
            TLog.info("QQSSOService", "logout account:" + lastInfo.mAccount + ", i:"
                    + i);
        }
        // Drops the cached user info and license once the stored login data has been cleared.
        clearLoginState();
    }

    /**
     * Written only by the success paths in loginListener and cleared by logout; read through the
     * public getters.
     */
    WtUserInfo userInfo;
    WtLicense license;
    boolean loggedIn;

    /**
     * When true, a successful login skips the session ticket, user info, network engine, loggedIn
     * flag and broadcast, and only reports uin and openId to the listener.
     */
    boolean quickLoginMode;
    public boolean quickLogin(Activity activity, boolean quickLoginMode) {
        this.quickLoginMode = quickLoginMode;
        // The outcome is not known here; it comes back later as an activity result that the caller
        // must pass to onQuickLoginResult.
        int result = loginHelper.quickLogin(activity, 16780033L, 1L, VersionUtil.getVersionName(), null);
        // True only when the helper returns 0; any other code is reported as false without detail.
        if (result == 0) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The caller passes the Intent from the activity result; the returned code is the helper's,
     * unchanged.
     */
    public int onQuickLoginResult(Intent data, SSOService.SSOServiceListener listener) {
        serviceListener = listener;
        // Registers loginListener again before parsing so the parsed result reaches onQuickLogin
        // in this instance.
        loginHelper.SetListener(loginListener);
        return loginHelper.onQuickLoginActivityResultData(buildQuickLoginParam(), data);
    }

    private WtloginHelper.QuickLoginParam buildQuickLoginParam() {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        param.d = defaultAppId;
        param.a = 16780033L;
        // The _domains list is cleared first so no earlier entries remain beside the four from
        // domains.
        param.e._domains.clear();
        for (String domain : domains) {
            param.e._domains.add(domain);
        }
        return param;
    }

    public void loginWithoutPassword(String account, SSOService.SSOServiceListener listener) {
        this.serviceListener = listener;
        WUserSigInfo sigInfo = new WUserSigInfo();
        for (String domain : domains) {
            sigInfo._domains.add(domain);
        }
        int ret;
        // When a password is needed, ret is set to -1 and no request is sent.
        if (loginHelper.IsNeedLoginWithPasswd(account, 16780033L)) {
            ret = -1;
        } else {
            ret = loginHelper.GetStWithoutPasswd(account, 16780033L, 16780033L, 1L, defaultAppId, sigInfo);
        }
        // Any code other than -1001 is reported as an immediate failure and the listener is
        // dropped; with -1001 the listener stays set for OnGetStWithoutPasswd. Example: a
        // password-required account gives ret -1, so onFailure(-1, ...) runs at once.
        if (ret != -1001 && serviceListener != null) {
            serviceListener.onFailure(ret, "输入参数有误");
            serviceListener = null;
        }
        TLog.info("QQSSOService", "sso loginWithoutPassword ret = " + ret);
    }

    /**
     * Copied into every sig-info request built here and into the quick-login param; the array is
     * public and its entries can be replaced by other code.
     */
    public static final String[] domains = new String[] {
        "tgp.qq.com", "qt.qq.com", "game.qq.com", "buluo.qq.com"
    };

    /**
     * Inner anonymous class, so its callbacks read and write the outer fields directly.
     */
    WtloginListener loginListener = new WtloginListener() {
        @Override
        public void OnException(ErrMsg msg, int cmd, WUserSigInfo userSigInfo) {
            super.OnException(msg, cmd, userSigInfo);
            if (serviceListener != null) {
                // Reports -1 with an empty message for any exception, whatever the command.
                serviceListener.onFailure(-1, "");
            }
        }

        @Override
        public void OnGetStWithPasswd(String account, long srcAppId, int mainSigMap, long dstSubAppId, String password,
                WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
            TLog.info("QQSSOService", "OnGetStWithPasswd ret = " + ret);
            // 0 is success; any other code is a failure. For -1000 a fixed timeout message
            // replaces the text read from msg, and a null msg gives a null message.
            switch (ret) {
            case 0:
                TLog.info("QQSSOService", "登录成功 listener is null ? " + (serviceListener == null));
                handleLoginSuccess(account, userSigInfo);
                break;
            default:
                if (serviceListener != null) {
                    if (msg != null) {
                        String errMsg = (ret == -1000 ? "登录超时,请重试" : msg.c());
                        serviceListener.onFailure(ret, errMsg);
                    } else {
                        serviceListener.onFailure(ret, (String) null);
                    }
                    // Cleared so later callbacks for this request find no listener and do nothing.
                    serviceListener = null;
                }
                break;
            }
        }

        @Override
        public void onQuickLogin(String account, WtloginHelper.QuickLoginParam param, int ret, ErrMsg msg) {
            super.onQuickLogin(account, param, ret, msg);
            TLog.info("QQSSOService", "OnGetStWithPasswd ret = " + ret);
            switch (ret) {
            case 0:
                TLog.info("QQSSOService", "登录成功 listener is null ? " + (serviceListener == null));
                handleLoginSuccess(account, param.e);
                break;
            default:
                if (serviceListener != null) {
                    if (msg != null) {
                        String errMsg = (ret == -1000 ? "登录超时,请重试" : msg.c());
                        serviceListener.onFailure(ret, errMsg);
                    } else {
                        serviceListener.onFailure(ret, (String) null);
                    }
                    serviceListener = null;
                }
                break;
            }
        }
        
        // Does nothing when no listener is waiting, so a late or repeated callback after the
        // listener was cleared changes no state.
        private void  handleLoginSuccess(String account, WUserSigInfo userSigInfo) {
            if (serviceListener != null) {
                long uin = NumUtil.toLong(account);
                if(!quickLoginMode) {
                    // The ticket is stored before updateUserInfo and the broadcast, so receivers
                    // of the broadcast see the session ticket and cached user info already set.
                    CFApplication.getCurrentAuthorizeSession(context).onQqSsoTicket(uin, new QQTicket(userSigInfo));
                    updateUserInfo(account, userSigInfo);
                    NetworkEngine.shareEngine().onLogin(uin);
                    loggedIn = true;
                    sendLoginBroadcast(account);
                }
                Ticket tiket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 128);
                // openId comes from the ticket fetched with flag 128, or is null when that ticket
                // is absent.
                byte[] openId = (tiket != null ? tiket.b : null);
                serviceListener.onSuccess(uin, openId);
                serviceListener = null;
                // Runs after the listener has been notified and cleared, and only in debug builds.
                if (AppConfig.isDebugMode()) {
                    logDebugInfo(userSigInfo);
                }
            }
        }

        private void logDebugInfo(WUserSigInfo userSigInfo) {
            byte[] openId = WtloginHelper.GetTicketSigKey(userSigInfo, 32768);
            byte[] paytoken = WtloginHelper.GetTicketSig(userSigInfo, 8388608);
            byte[] accessToken = WtloginHelper.GetTicketSig(userSigInfo, 32768);
            TLog.info(
                    "QQSSOService",
                    "debugOpenId openid: " + util.buf_to_string(openId) + ", paytoken:"
                            + util.buf_to_string(paytoken) + ", accessToken:"
                            + util.buf_to_string(accessToken));
        }

        @Override
        public void OnGetStWithoutPasswd(String account, long srcAppId, long dstAppId, int mainSigMap, long dstSubAppId,
                WUserSigInfo userSigInfo, int ret, ErrMsg msg) {
            TLog.info("QQSSOService", "OnGetStWithoutPasswd ret = " + ret + ", mServiceListener:"
                    + serviceListener);
            // 0 goes to the shared success path; 15 gets a fixed expired-ticket message; other
            // codes pass the message read from msg, or null when msg is null. No -1000
            // substitution is made here.
            if (ret == 0) {
                handleLoginSuccess(account, userSigInfo);
            } else if (ret == 15) {
                if(serviceListener != null) {
                    serviceListener.onFailure(ret, "票据过期，请重新登录");
                    serviceListener = null;
                }
            } else {
                if (serviceListener != null) {
                    if (msg != null) {
                        serviceListener.onFailure(ret, msg.c());
                    } else {
                        serviceListener.onFailure(ret, (String) null);
                    }
                    serviceListener = null;
                }
            }
        }

        @Override
        public void OnCheckPictureAndGetSt(String account, byte[] userInput, WUserSigInfo userSigInfo,
                int ret, ErrMsg msg) {
            long uin = 0;
            TLog.info("QQSSOService", "OnCheckPictureAndGetSt ret = " + ret);
            // For ret 2 the listener gets fresh picture data from GetPictureData in the byte-array
            // slot, with uin 0 and no sig info.
            if (ret == 2) {
                if (imageCodeListener != null) {
                    byte[] pictureData = loginHelper.GetPictureData(account);
                    imageCodeListener.onImageCodeResult(ret, pictureData, uin, null, msg.c());
                }
            } else {
                if (imageCodeListener != null) {
                    byte[] openId = null;
                    // Only ret 0 counts as success; any other code reports a null openId and uin 0
                    // with the sig info as received.
                    if (ret == 0) {
                        WloginSimpleInfo info = new WloginSimpleInfo();
                        // uin stays 0 when the basic user info lookup fails, and that 0 is what
                        // the session and the listener receive.
                        if (loginHelper.GetBasicUserInfo(account, info)) {
                            uin = info._uin;
                        }
                        // Same steps as handleLoginSuccess, but the result goes to
                        // imageCodeListener, and the image-code listener is not cleared
                        // afterwards.
                        if(!quickLoginMode) {
                            CFApplication.getCurrentAuthorizeSession(context).onQqSsoTicket(uin,
                                    new QQTicket(userSigInfo));
                            updateUserInfo(account, userSigInfo);
                            NetworkEngine.shareEngine().onLogin(uin);
                            loggedIn = true;
                            sendLoginBroadcast(account);
                        }
                        Ticket tiket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 128);
                        openId = (tiket != null ? tiket.b : null);
                    }
                    imageCodeListener.onImageCodeResult(ret, openId, uin, userSigInfo, msg.c());
                }
            }
        }

        @Override
        public void OnRefreshPictureData(String account, WUserSigInfo userSigInfo, byte[] pictureData,
                int ret, ErrMsg errmsg) {
            // Forwards the result unchanged; nothing happens when no image-code listener is set.
            if (imageCodeListener != null) {
                imageCodeListener.onRefreshPictureResult(ret, pictureData, errmsg);
            }
        }

        @Override
        public void OnVerifyCode(String account, byte[] appName, long time, List<byte[]> data,
                WUserSigInfo userSigInfo, byte[] errMsg, int ret) {
            // Forwarded unchanged only when a verify-code listener has been set.
            if (verifyCodeListener != null) {
                verifyCodeListener.onVerifyCode(account, appName, time, data, userSigInfo, errMsg, ret);
            }
        }

        @Override
        public void OnCloseCode(String account, byte[] appName, long time, WUserSigInfo userSigInfo, byte[] errMsg,
                int ret) {
            // Forwarded unchanged only when a close-code listener has been set.
            if (closeCodeListener != null) {
                closeCodeListener.onCloseCode(account, appName, time, userSigInfo, errMsg, ret);
            }
        }

    };
    /**
     * Replaced by each checkPicture or refreshPictureData call; only the latest listener receives
     * image results.
     */
    OnImageCodeListener imageCodeListener;
    OnVerifyCodeListener verifyCodeListener;
    OnCloseCodeListener closeCodeListener;
    /**
     * Set by onQuickLoginResult and loginWithoutPassword; the callbacks clear it after reporting
     * so each request is answered at most once.
     */
    SSOService.SSOServiceListener serviceListener;

    public interface OnImageCodeListener {
        void onImageCodeResult(int code, byte[] openId, long uin, WUserSigInfo userSigInfo,
                String errMsg);

        void onRefreshPictureResult(int code, byte[] data, ErrMsg errMsg);
    }

    public interface OnVerifyCodeListener {
        void onVerifyCode(String account, byte[] appName, long time, List<byte[]> data, WUserSigInfo userSigInfo,
                byte[] errMsg, int ret);
    }

    /**
     * Sent through LocalBroadcastManager, so only receivers in this app process see it; the
     * account travels under the extra key "loginmanger_key_account".
     */
    private void sendLoginBroadcast(String account) {
        Intent in = new Intent("com.tencent.sns.login.wt_authorized");
        in.putExtra("loginmanger_key_account", account);
        LocalBroadcastManager.getInstance(context).sendBroadcast(in);
    }
    
    /**
     * If GetBasicUserInfo fails, the cached userInfo becomes null but the license is still rebuilt
     * from the sig info.
     */
    private void updateUserInfo(String account, WUserSigInfo userSigInfo) {
        WtUserInfo userInfo = null;
        WloginSimpleInfo info = new WloginSimpleInfo();
        if (loginHelper.GetBasicUserInfo(account, info)) {
            userInfo = new WtUserInfo();
            userInfo.account = account;
            userInfo.uin = info._uin;
            // Nick name and avatar URL bytes are decoded with the platform default charset.
            userInfo.nickName = new String(info._nick, Charset.defaultCharset());
            userInfo.avatarUrl = new String(info._img_url, Charset.defaultCharset());
            // Age and gender each come from the first byte of their array; gender is 1 only when
            // that byte is 1.
            userInfo.age = info._age[0];
            userInfo.gender = (info._gender[0] == 1 ? 1 : 0);
        }
        this.userInfo = userInfo;
        this.license = buildLicense(userSigInfo);
    }

    public interface OnCloseCodeListener {
        void onCloseCode(String account, byte[] appName, long time, WUserSigInfo userSigInfo, byte[] errMsg,
                int ret);
    }

    /**
     * loggedIn is not changed here.
     */
    private void clearLoginState() {
        this.userInfo = null;
        this.license = null;
    }

    /**
     * Fetches four tickets by flag; any of them may be null when the sig info does not hold it,
     * and the license keeps that null.
     */
    private WtLicense buildLicense(WUserSigInfo userSigInfo) {
        String uin = userSigInfo.uin;
        Ticket primaryTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 128);
        Ticket secondaryTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 4096);
        Ticket thirdTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 32);
        Ticket fourthTicket = WtloginHelper.GetUserSigInfoTicket(userSigInfo, 1048576);
        WtLicense license = new WtLicense();
        license.uin = uin;
        license.primaryTicket = primaryTicket;
        license.secondaryTicket = secondaryTicket;
        license.thirdTicket = thirdTicket;
        license.fourthTicket = fourthTicket;
        return license;
    }

}
