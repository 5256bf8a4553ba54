/*
 * Stores and fetches login tokens for QQ and WeChat accounts through one lazily created instance.
 * getToken answers QQ from the local wtlogin signature and WeChat from tokenCache. On a cache miss
 * it fetches over one of two protocols, caches the result and calls back later. login starts an
 * interactive QQ quick login or WeChat authorization; the result arrives in qqListener or
 * wxListener, which clear loggingIn and broadcast to the weakly held LoginListeners. For QQ,
 * onLoginActivityResult must be given the returned Intent to finish the flow.
 */
package com.tencent.qt.sns.login.token;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.mm.sdk.modelmsg.SendAuth;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.TopicSubscriber;
import com.tencent.qt.base.protocol.account.ENUM_RESULTS;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.share.weixin.login.ShareLoginListener;
import com.tencent.qt.base.share.weixin.login.WXLogin;
import com.tencent.qt.sns.activity.info.ex.framework.VersionUtil;
import com.tencent.qt.sns.login.loginservice.sso.QQSSOService;
import com.tencent.qt.sns.login.protocol.WXTokenProtocol;
import com.tencent.qtcf.step.CFContext;
import com.tencent.tgp.network.ProtocolCallback;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import oicq.wlogin_sdk.request.WUserSigInfo;
import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.request.WtloginListener;
import oicq.wlogin_sdk.tools.ErrMsg;

/**
 * 统一管理帐号的Token信息
 *
 * <p/>
 * 微信帐号的Token有两个标识：cfm_openid 和 wx_openid
 * <li> cfm_openid 是CF后台的标识，可用它向CF后台获取wx_openid和access_token。
 * <li> wx_openid 是用户在微信上的标识，可用它获取access_token。
 * <li> access_token是wx_openid的登录Token
 */
public class TokenManager {
    private static TokenManager instance;

    /**
     * Keyed by cfm_openid for tokens from the code and cfm_openid protocols, and by wx_openid for
     * tokens from WXTokenProtocol; both kinds share this one map.
     */
    private HashMap<String, AccountToken> tokenCache = new HashMap<String, AccountToken>();
    /**
     * Held weakly so a listener that is no longer referenced elsewhere can be collected without
     * being removed; cleared references are skipped when notifying.
     */
    private List<WeakReference<LoginListener>> loginListeners = new ArrayList<WeakReference<LoginListener>>();

    public interface LoginListener {
        void onLoginSuccess(AccountToken token);

        void onLoginFailed(String reason);
    }

    /**
     * Callback for a single getToken call, unlike LoginListener, which stays registered and
     * receives every login broadcast.
     */
    public interface TokenListener {
        void onLoginSuccess(AccountToken token);

        /**
         * 没有可用票据时回调
         */
        void onTokenMissing();

        void onLoginFailed(String reason);
    }

    private TokenManager() {
    }

    /**
     * Creates the instance on the first call and returns that same instance afterwards.
     */
    public static TokenManager getInstance() {
        if (instance == null)
            instance = new TokenManager();
        return instance;
    }


    /**
     * Compares by identity against live references only, so registering the same object twice adds
     * it once.
     */
    public void addLoginListener(LoginListener listener) {
        boolean found = false;
        for (WeakReference<LoginListener> weakListener : loginListeners) {
            if (weakListener.get() != null && weakListener.get() == listener) {
                found = true;
                break;
            }
        }
        if (!found) {
            loginListeners.add(new WeakReference<LoginListener>(listener));
        }
    }

    /**
     * Removes only the first live reference to that object; an unknown or null listener leaves the
     * list unchanged.
     */
    public void removeLoginListener(LoginListener listener) {
        Iterator<WeakReference<LoginListener>> iterator = loginListeners.iterator();
        while (iterator.hasNext()) {
            WeakReference<LoginListener> weakListener = iterator.next();
            if (weakListener.get() != null && weakListener.get() == listener) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * Iterates over a copy, so a listener may add or remove listeners inside its callback. A
     * success with a null token is reported as a failure with the given reason.
     */
    private void notifyLoginListeners(boolean success, AccountToken token, String reason) {
        for (WeakReference<LoginListener> weakListener : new ArrayList<WeakReference<LoginListener>>(loginListeners)) {
            LoginListener listener = weakListener.get();
            if (listener != null) {
                if (success && token != null)
                    listener.onLoginSuccess(token);
                else {
                    listener.onLoginFailed(reason);
                }
            }
        }
    }

    /**
     * 获取用户登录票据<br>
     *
     * @param cfmOpenId 优先使用此字段查找登录信息，为空时才使用openId<br>
     * @param openId    微信的账号标识<br>
     */
    public void getToken(String uin, String cfmOpenId, String openId, int accountType, TokenListener listener) {
        // Without a listener nothing happens. Account types other than QQ and WeChat get no
        // callback.
        if (listener != null) {
            if (accountType == AccountType.AccountType_QQ.getValue()) {
                // The signature is checked at once, so this QQ branch always answers before
                // getToken returns.
                final WUserSigInfo wUserSigInfo = wtloginHelper.GetLocalSig(uin, 16780033L);
                if (wUserSigInfo != null) {
                    listener.onLoginSuccess(buildAccountToken(wUserSigInfo));
                } else {
                    listener.onTokenMissing();
                }
            } else if (accountType == AccountType.AccountType_WeChat.getValue()) {
                // 优先使用cfmOpenId，为空时再使用openId
                if (!TextUtils.isEmpty(cfmOpenId)) {
                    // The cfm_openid fetch caches under the cfm_openid the server returns, so this
                    // lookup hits when that matches the caller's cfmOpenId. On a miss or an
                    // expired token the answer comes later from WXTokenByOpenIdProtocol.
                    final AccountToken token = tokenCache.get(cfmOpenId);
                    if (isTokenValid(token)) {
                        listener.onLoginSuccess(token);
                    } else {
                        fetchWXTokenByOpenId(cfmOpenId, listener);
                    }
                } else if (!TextUtils.isEmpty(openId)) {
                    final AccountToken token = tokenCache.get(openId);
                    if (isTokenValid(token)) {
                        listener.onLoginSuccess(token);
                    } else {
                        fetchWXAccessToken(openId, listener);
                    }
                } else {
                    // Neither id was given, so the call fails with an empty reason.
                    listener.onLoginFailed("");
                }
            }
        }
    }

    /**
     * Clears the flag so the next login() starts a new flow instead of only registering its
     * listener.
     */
    public void resetLoginState() {
        loggingIn = false;
    }

    /**
     * 清除Token缓存
     */
    public void clearTokenCache() {
        tokenCache.clear();
    }

    /**
     * Set from the start of a QQ or WeChat login until its listener callback runs. While it is
     * set, login() only registers the listener and waits for the running flow's broadcast.
     */
    private boolean loggingIn;

    /**
     * A null activity makes the whole call a no-op, listener included. The listener is registered
     * before the flag check, so callers arriving during a running flow get that flow's result.
     */
    public void login(int accountType, Activity activity, LoginListener listener) {
        if (activity != null) {
            addLoginListener(listener);
            if (!loggingIn) {
                loggingIn = true;
                if (accountType == AccountType.AccountType_QQ.getValue()) {
                    // The result does not come back here; it arrives when the caller passes the
                    // activity result to onLoginActivityResult.
                    wtloginHelper.quickLogin(activity, 16780033L, 1, VersionUtil.getAppVersion(), null);
                } else if (accountType == AccountType.AccountType_WeChat.getValue()) {
                    // If this check fails, only this caller's listener is told, directly, and
                    // loggingIn is reset so a later call can try again.
                    if (WXLogin.getInstance(activity.getApplicationContext()).getApi().a()) {
                        // Subscribing before starting login lets wxListener receive the
                        // authorization response published on wx_login_event; wxListener
                        // unsubscribes on its first event.
                        NotificationCenter.getInstance().subscribe("wx_login_event", wxListener);
                        WXLogin.getInstance(activity.getApplicationContext()).login((ShareLoginListener) null);
                    } else {
                        if (listener != null) {
                            listener.onLoginFailed("请安装最新版微信");
                        }
                        loggingIn = false;
                    }
                }
            }
        }
    }

    /**
     * Installs qqListener before handing the data to wtlogin, so its onQuickLogin or OnException
     * callback ends the flow started by login(). wtlogin's return value is passed back unchanged.
     */
    public int onLoginActivityResult(Intent data) {
        wtloginHelper.SetListener(qqListener);
        return wtloginHelper.onQuickLoginActivityResultData(buildQuickLoginParam(), data);
    }

    /**
     * Both callbacks clear loggingIn before broadcasting, so a listener may start a new login from
     * inside its callback.
     */
    private WtloginListener qqListener = new WtloginListener() {
        @Override
        public void OnException(oicq.wlogin_sdk.tools.ErrMsg errMsg, int type, WUserSigInfo wuserSigInfo) {
            super.OnException(errMsg, type, wuserSigInfo);
            TLog.e("TokenManager", "wtlogin OnException, " + errMsg.c());
            loggingIn = false;
            notifyLoginListeners(false, null, "登录QQ失败");
        }

        @Override
        public void onQuickLogin(String strUin,
                                 WtloginHelper.QuickLoginParam param,
                                 int nReason,
                                 ErrMsg errmsg) {
            super.onQuickLogin(strUin, param, nReason, errmsg);
            loggingIn = false;
            // Only reason 0 counts as success; any other value is broadcast as a QQ login failure.
            switch (nReason) {
                case 0:
                    TLog.info("TokenManager", "onQuickLogin ret = " + nReason);
                    AccountToken token = buildAccountToken(param.e);
                    notifyLoginListeners(true, token, "");
                    break;
                default:
                    TLog.info("TokenManager", "onQuickLogin ret = " + nReason);
                    notifyLoginListeners(false, null, "登录QQ失败");
                    break;
            }

        }
    };

    /**
     * Handles one WeChat authorization response. A null response, cancel (-2), a non-zero code or
     * an empty code each fail; code 0 with a code is exchanged through WXTokenByCodeProtocol.
     * loggingIn is cleared before that exchange finishes, so a new login can start while it is
     * still running.
     */
    private TopicSubscriber wxListener = new TopicSubscriber<SendAuth.Resp>() {
        @Override
        public void onEvent(String s, SendAuth.Resp resp) {
            NotificationCenter.getInstance().unsubscribe("wx_login_event", this);
            loggingIn = false;
            if (resp == null) {
                notifyLoginListeners(false, null, "登录微信失败");
            } else {
                // -2: 用户取消；0: 授权成功
                if (resp.errCode == -2) {
                    notifyLoginListeners(false, null, "登录微信失败");
                } else if (resp.errCode == 0 && !TextUtils.isEmpty(resp.code)) {
                    WXTokenByCodeProtocol.Param param = new WXTokenByCodeProtocol.Param();
                    param.code = resp.code;
                    new WXTokenByCodeProtocol().request(param, new ProtocolCallback<WXTokenByCodeProtocol.Result>() {
                        @Override
                        public void onSuccess(WXTokenByCodeProtocol.Result result) {
                            AccountToken token = new AccountToken();
                            token.accountType = AccountType.AccountType_WeChat.getValue();
                            token.accessToken = result.accessToken;
                            token.wxOpenId = result.wxOpenId;
                            token.account = result.cfmOpenId;
                            // For example, 7200 seconds becomes 7,200,000 ms. The 1000l literal
                            // keeps the product in long arithmetic.
                            token.validMillis = result.expireSeconds * 1000l;//有效时限
                            token.lastRefreshMillis = System.currentTimeMillis();
                            // Cached under cfm_openid, the same key getToken uses on its cfmOpenId
                            // path.
                            tokenCache.put(token.account, token);
                            TLog.debug("TokenManager", "account: " + token.account + ", lastRefresh:" + token.lastRefreshMillis + ", valid:" + token.validMillis);
                            notifyLoginListeners(true, token, "");
                        }

                        @Override
                        public void onFailure(int i, String s) {
                            notifyLoginListeners(false, null, "登录微信失败");
                        }
                    });
                } else {
                    notifyLoginListeners(false, null, "登录微信失败");
                }
            }
        }
    };

    private WtloginHelper wtloginHelper = new WtloginHelper(CFContext.getContext());

    /**
     * Null info yields a token with default fields (account type 0, null tickets) rather than
     * null.
     */
    private AccountToken buildAccountToken(WUserSigInfo info) {
        AccountToken token = new AccountToken();
        if (info != null) {
            token.accountType = AccountType.AccountType_QQ.getValue();
            token.account = info.uin;
            token.primaryTicket = WtloginHelper.GetUserSigInfoTicket(info, 4096);
            token.secondaryTicket = WtloginHelper.GetUserSigInfoTicket(info, 1048576);
        }
        return token;
    }

    /**
     * A new param is built for each activity result; _domains is cleared before it is refilled
     * from QQSSOService.domains.
     */
    private WtloginHelper.QuickLoginParam buildQuickLoginParam() {
        WtloginHelper.QuickLoginParam param = new WtloginHelper.QuickLoginParam();
        param.d = QQSSOService.defaultAppId;
        param.a = 16780033L;
        param.e._domains.clear();
        for(String domain: QQSSOService.domains) {
            param.e._domains.add(domain);
        }
        return param;
    }

    /**
     * 票据存在并且未过期
     */
    private boolean isTokenValid(AccountToken token) {
        // Valid means the refresh time is not later than now and now is before lastRefreshMillis +
        // validMillis + 120000 ms. Example: a refresh at 1,000,000 with validMillis 7,200,000
        // stays valid up to but not including 8,320,000. A clock set earlier than the refresh time
        // makes the token invalid.
        if (token != null) {
            long currentTime = System.currentTimeMillis();
            TLog.debug("TokenManager", "current time:" + currentTime + ", lastRefresh:" + token.lastRefreshMillis + ", valid:" + token.validMillis);
            return currentTime >= token.lastRefreshMillis && currentTime < (token.lastRefreshMillis + token.validMillis
                    + 2 * 60 * 1000);//有效期之外再宽限两分钟
        }
        return false;
    }

    /**
     * The openId argument holds a cfm_openid. On success the token is cached under the returned
     * cfm_openid. Failure codes ret_fresh_token_invalid and ret_no_wx_openid map to
     * onTokenMissing; any other code maps to onLoginFailed.
     */
    private void fetchWXTokenByOpenId(String openId, final TokenListener listener) {
        WXTokenByOpenIdProtocol.Param param = new WXTokenByOpenIdProtocol.Param();
        param.cfmOpenId = openId;
        new WXTokenByOpenIdProtocol().request(param, new ProtocolCallback<WXTokenByOpenIdProtocol.Result>() {
            @Override
            public void onSuccess(WXTokenByOpenIdProtocol.Result result) {
                AccountToken token = new AccountToken();
                token.accountType = AccountType.AccountType_WeChat.getValue();
                token.accessToken = result.accessToken;
                token.wxOpenId = result.wxOpenId;
                token.account = result.cfmOpenId;
                token.validMillis = result.expireSeconds * 1000l;//有效时限
                token.lastRefreshMillis = System.currentTimeMillis();
                tokenCache.put(token.account, token);
                TLog.debug("TokenManager", "account: " + token.account + ", lastRefresh:" + token.lastRefreshMillis + ", valid:" + token.validMillis);
                if (listener != null)
                    listener.onLoginSuccess(token);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null) {
                    if (errorCode == ENUM_RESULTS.ret_fresh_token_invalid.getValue()
                            || errorCode == ENUM_RESULTS.ret_no_wx_openid.getValue()
                            ) {
                        listener.onTokenMissing();
                    } else {
                        listener.onLoginFailed("获取登录态失败");
                    }
                }
            }
        });
    }

    /**
     * Unlike the cfm_openid path, the token's account stays null and it is cached under the given
     * wx_openid, matching the openId lookup in getToken. Every failure is reported through
     * onLoginFailed.
     */
    private void fetchWXAccessToken(final String openId, final TokenListener listener) {
        WXTokenProtocol.Param param = new WXTokenProtocol.Param();
        param.openId = openId;
        new WXTokenProtocol().request(param, new ProtocolCallback<WXTokenProtocol.Result>() {
            @Override
            public void onSuccess(WXTokenProtocol.Result result) {
                AccountToken token = new AccountToken();
                token.accountType = AccountType.AccountType_WeChat.getValue();
                token.accessToken = result.accessToken;
                token.wxOpenId = openId;
                token.validMillis = result.expireSeconds * 1000l;//有效时限
                token.lastRefreshMillis = System.currentTimeMillis();
                tokenCache.put(openId, token);
                TLog.debug("TokenManager", "wxOpenId: " + token.wxOpenId + ", lastRefresh:" + token.lastRefreshMillis + ", valid:" + token.validMillis);
                if (listener != null)
                    listener.onLoginSuccess(token);
            }

            @Override
            public void onFailure(int errorCode, String errorMessage) {
                if (listener != null)
                    listener.onLoginFailed("获取登录态失败");
            }
        });
    }
}
