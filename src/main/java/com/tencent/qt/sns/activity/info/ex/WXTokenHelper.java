/*
 * Fetches an access token through WXTokenProtocol and reports it to a callback, reusing the
 * previous token while it is still fresh. Fetch time and lifetime are static and shared by every
 * instance, tied to the signed-in account's openid; a different openid seen in the constructor
 * clears them. The token itself belongs to each instance, so a new helper fetches on its first
 * refresh. The callback gets errcode 0 on success and -1 on failure.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.protocol.WXTokenProtocol;
import com.tencent.qt.sns.utils.SessionUtil;
import com.tencent.qt.sns.utils.rx.TBaseProtocol;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

public class WXTokenHelper {

    private static long lastFetchTime = 0;
    private static long tokenValidMillis = 0; //token有效时长
    private static String sessionKey = null;

    private long refreshIntervalMillis = 30 * 1000; // 最短刷新间隔
    private String token;
    private WXTokenCallBack callBack;

    public WXTokenHelper(WXTokenCallBack callBack) {
        setCallBack(callBack);
        // The first helper records the current openid; later helpers compare against it, and a
        // different openid clears the shared timing so the next refresh fetches.
        if(sessionKey == null){
            AuthorizeSession session = SessionUtil.getAuthorizeSession();
            if(session != null)
                sessionKey = session.getTgpOpenid();
        }else{
            //当前账号与上次不同
            AuthorizeSession session = SessionUtil.getAuthorizeSession();
            if(session != null && session.getTgpOpenid() != null &&
                    !sessionKey.equalsIgnoreCase(session.getTgpOpenid())){
                lastFetchTime = 0; //立即刷新，清空数据
                tokenValidMillis = 0;
                sessionKey = session.getTgpOpenid();
            }
        }
    }

    public void setCallBack(WXTokenCallBack callBack) {
        this.callBack = callBack;
    }

    public void refreshToken() {
        long now = System.currentTimeMillis();
        // A fetch is needed only once both the 30s minimum interval and the token lifetime have
        // passed since the last fetch: with a 7200s lifetime that is T+7200s, with 10s it is still
        // T+30s. An empty token on this instance always fetches.
        boolean needRequest = now >= lastFetchTime + refreshIntervalMillis &&
                now >= lastFetchTime + tokenValidMillis;
        if (needRequest || TextUtils.isEmpty(token)) {
            requestToken();
        } else {
            notifyCallBack(true);
        }
    }

    private void requestToken() {
        TBaseProtocol.request(WXTokenProtocol.class, null).subscribe(new Consumer() {
            @Override
            public void accept(@NonNull Object o) {
                if(o instanceof WXTokenProtocol.Result){
                    WXTokenProtocol.Result resp =(WXTokenProtocol.Result) o;
                    lastFetchTime = System.currentTimeMillis();
                    // The 1000L keeps the multiplication in long arithmetic.
                    tokenValidMillis = resp.expireSeconds * 1000L;
                    token = resp.accessToken;
                    notifyCallBack(true);
                } else {
                    TLog.e("WXTokenHelper","类型不正确");
                }
            }
        }, new Consumer() {
            @Override
            public void accept(@NonNull Object o) {
                // On error the callback gets -1 along with whatever token this instance already
                // holds.
                Throwable err = (Throwable) o;
                notifyCallBack(false);
            }
        });
    }

    private void notifyCallBack(boolean succ) {
        if (callBack != null) {
            callBack.onResult(token, (succ) ? 0 : -1);
        }
    }

    public interface WXTokenCallBack {
        void onResult(String token, int errcode);
    }

}
