/*
 * Prepares web login state for the signed-in account: it builds a login URL carrying account and
 * game-role query parameters, writes login cookies into the embedded browser's cookie store, and
 * exposes RxJava streams that report account info, login validity and cookie strings.
 * getAccountInfo picks fetchQQAccountInfo, fetchWeChatAccountInfo or emptyAccountInfo by the
 * AuthorizeSession account type, and buildCookieParams maps its single emitted map into cookie
 * strings. checkAccountLogin repeats the same choice and maps the result to a Boolean. Each source
 * emits one map holding an account_type entry and then completes, so every downstream mapper
 * branches on that entry. The class has no fields and reads shared singletons such as
 * AuthorizeSession, ZoneManager and AccountGroupManager.
 */
package com.tencent.qt.sns.activity.info;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;
import android.util.Pair;

import com.tencent.common.log.TLog;
import com.tencent.common.thread.MainLooper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.info.ex.WXTokenHelper;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.loginservice.ticket.QQTicket;
import com.tencent.qt.sns.login.token.AccountToken;
import com.tencent.qt.sns.utils.SessionUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.qtcf.system.CFApplication;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.Ticket;

/**
 * All members are static, so callers use the class without an instance.
 */
public class AccountPreparer {

    /**
     * Returns url with the session id, access token and account and role fields appended as query
     * parameters; anything not found keeps its default (empty strings, platid "0", areaid -1,
     * acctype "qq"). An exception thrown before the Uri is built leaves the original url as the
     * result, because url is only reassigned after a successful build.
     */
    public static String buildLoginUrl(String url, AccountToken tGPToken) {
        try {
            boolean isQQ = true;
            String uin = "";
            String openId = "";
            String appOpenId = "";
            String accessToken = "";
            String openKey = "";
            String nickName = "";
            String platNick = "";
            String acctType = "qq";
            // Default appid for the QQ path; it is replaced only when the token turns out to be a
            // WeChat account.
            String appid = NumberUtils.longToString(16780033L);
            // accountType defaults to AccountType_QQ, so a non-null token with no platform profile
            // is handled as QQ.
            int accountType = AccountType.AccountType_QQ.getValue();
            String platId = "0";
            String roleId = "";
            // Prefer the profile the user selected and fall back to the one AccountGroupManager
            // keeps for the session id; when both are null, platNick and appOpenId stay empty.
            AccountRole.PlatProfile profile = AuthorizeSession.getInstance().getSelectedPlatProfile();
            if (profile == null) {
                AccountGroupManager manager = AccountGroupManager.getInstance();
                profile = manager.getPlatProfile(AuthorizeSession.getInstance().getSessionId());
            }
            if (profile != null) {
                platNick = profile.nick;
                accountType = profile.accountType;
                // appopenid is filled only in zone 2; in every other zone it is sent as an empty
                // value.
                if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    appOpenId = profile.openId;
                }
            }
            String game_appId = "";
            // With a null token every account field keeps its default: acctype "qq", empty uin,
            // openid and openkey, and the default appid.
            if (tGPToken != null) {
                isQQ = accountType != AccountType.AccountType_WeChat.getValue();
                if (isQQ) {
                    Ticket ticket = tGPToken.primaryTicket;
                    if (ticket != null && ticket.b != null && ticket.b.length > 0) {
                        // openkey is the primary ticket's byte payload decoded as UTF-8; a missing
                        // or empty payload leaves it empty.
                        openKey = new String(ticket.b, "utf8");
                    }
                }
                // For QQ the nickname comes from the platform profile, so it is empty when no
                // profile was found.
                if (isQQ) {
                    uin = tGPToken.account;
                    nickName = platNick;
                } else {
                    acctType = "wx";
                    openId = tGPToken.wxOpenId;
                    accessToken = tGPToken.accessToken;
                    appid = "YOUR_WX_APP_ID";
                }

                // game_appid is set only in zone 2 and only when a token exists; otherwise it goes
                // out as an empty parameter.
                if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    if (isQQ){
                        game_appId = "YOUR_QQ_GAME_APP_ID";
                    } else {
                        game_appId = "YOUR_WX_GAME_APP_ID";
                    }
                }
            }

            // The zone is read again for the game-profile lookup, which runs even when the token
            // is null.
            final int currentZone = ZoneManager.getInstance().getCurrentZone();
            // Role data comes from the game profile matching the token and zone; without one,
            // areaid is sent as "-1" and platid as "0".
            AccountRole.GameProfile gameProfile = AccountGroupManager.getInstance().findGameProfile(tGPToken, currentZone);
            String areaName = "";
            String roleName = "";
            int areaId = -1;
            if (gameProfile != null) {
                areaId = gameProfile.getAreaId();
                areaName = gameProfile.getAreaName();
                roleName = gameProfile.getRoleNickName();
                platId = NumberUtils.integerToString(gameProfile.getPlatId());
                roleId = gameProfile.getRoleId();
            }
            // appendQueryParameter encodes each value, so names with spaces or non-ASCII
            // characters survive; empty values still produce their key, e.g. "uin=&openid=".
            Uri uri = Uri.parse(url).buildUpon()
                    .appendQueryParameter("userid", AuthorizeSession.getInstance().getSessionId())
                    .appendQueryParameter("token", AuthorizeSession.getInstance().getTgpAccessToken())
                    .appendQueryParameter("uin", uin)
                    .appendQueryParameter("nickname", nickName)
                    .appendQueryParameter("openid", openId)
                    .appendQueryParameter("access_token", accessToken)
                    .appendQueryParameter("appopenid", appOpenId)
                    .appendQueryParameter("acctype", acctType)
                    .appendQueryParameter("openkey", openKey)
                    .appendQueryParameter("appid", appid)
                    .appendQueryParameter("serverid", "0")
                    .appendQueryParameter("game_appid", game_appId)
                    .appendQueryParameter("platid", platId)
                    .appendQueryParameter("roleid", roleId)
                    .appendQueryParameter("areaid", NumberUtils.integerToString(areaId))
                    .appendQueryParameter("areaname", areaName)
                    .appendQueryParameter("rolename", roleName)
                    .appendQueryParameter("from", "cfapp")
                    .build();
            url = uri.toString();
            // the query carries tokens, so only the address without it is logged
            TLog.debug("AccountPreparer", "buildLoginUrl: " + uri.buildUpon().clearQuery().build());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return url;
    }

    /**
     * Writes browser login cookies for the token's account type: QQ gets individual cookies
     * through CookieManager, WeChat gets a parameter list passed to WebUtils.setCookies, and any
     * other type leaves cookies untouched. token must be non-null because its accountType is read
     * first. Both branches call WebUtils.resetCookies before writing, so previous values are
     * cleared before the new ones go in.
     */
    public static void syncLoginCookies(AccountToken token) {
        if (token.accountType == AccountType.AccountType_QQ.getValue()) {
            WebUtils.resetCookies();
            // The sync manager is created before CookieManager is fetched, and its sync() at the
            // end flushes the cookies set in between.
            CookieSyncManager cookieSyncManager = CookieSyncManager.createInstance(CFContext.getContext());
            CookieManager cookieManager = CookieManager.getInstance();
            try {
                Ticket accessToken = token.primaryTicket;
                Ticket tgp_ticket = token.secondaryTicket;
                // The cookie uin is the account prefixed with "o0", e.g. account 12345 gives
                // "o012345".
                String uin = "o0" + token.account;
                String access_token = "";
                String tgp_ticket_value = "";

                if (accessToken != null && accessToken.b != null && accessToken.b.length > 0) {
                    access_token = new String(accessToken.b, "UTF-8");
                }

                // p_skey comes from the secondary ticket's per-domain map; it is read only when
                // the ticket's own payload is non-empty, otherwise p_skey is written empty.
                if (tgp_ticket != null && tgp_ticket.b != null && tgp_ticket.b.length > 0) {
                    if(tgp_ticket.f.get("game.qq.com") != null){
                        tgp_ticket_value = new String(tgp_ticket.f.get("game.qq.com"), "UTF-8");
                    }
                }
                // Session cookies go on the parent domain so its subdomains receive them, while
                // p_uin and p_skey are scoped to the narrower subdomain.
                cookieManager.setCookie("qq.com", "uuid=" + AuthorizeSession.getInstance().getSessionId() + ";domain=qq.com");
                cookieManager.setCookie("qq.com", "qt_token=" + StringUtil.nullToEmpty(AuthorizeSession.getInstance().getTgpAccessToken()) + ";domain=qq.com");
                cookieManager.setCookie("qq.com", "uin=" + uin + ";domain=qq.com");
                cookieManager.setCookie("qq.com", "skey=" + access_token + ";domain=qq.com");
                cookieManager.setCookie("game.qq.com", "p_uin=" + uin + ";domain=game.qq.com");
                cookieManager.setCookie("game.qq.com", "p_skey=" + tgp_ticket_value + ";domain=game.qq.com");
                cookieSyncManager.sync();
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (token.accountType == AccountType.AccountType_WeChat.getValue()) {
            // The WeChat cookie list is the session id and token pair, the fixed appid and
            // lg_source values, and the token's openid and access token.
            ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
            params.add(new Pair<>("uuid", AuthorizeSession.getInstance().getSessionId()));
            params.add(new Pair<>("qt_token", StringUtil.nullToEmpty(AuthorizeSession.getInstance().getTgpAccessToken())));
            params.add(new Pair<>("appid", "YOUR_WX_APP_ID"));
            params.add(new Pair<>("openid", token.wxOpenId));
            params.add(new Pair<>("access_token", token.accessToken));
            params.add(new Pair<>("lg_source", "IEG_GPCD_CF_APP_OPENID"));
            WebUtils.resetCookies();
            WebUtils.setCookies("qq.com", params);
        }
    }

    /**
     * Emits true when the account-info source confirms the session's account type, refreshing web
     * cookies as a side effect; emits false when there is no session or the type is neither QQ nor
     * WeChat. The source is chosen by the same rule as getAccountInfo.
     */
    public static Observable<Boolean> checkAccountLogin() {
        Observable<Boolean> observable;
        AuthorizeSession session = SessionUtil.getAuthorizeSession();
        if (session != null) {
            if (session.getAccountType() == AccountType.AccountType_QQ.getValue()) {
                observable = fetchQQAccountInfo().map(new Function<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Map<String, String> map) {
                        boolean result = false;
                        if (map != null) {
                            String accountType = map.get("account_type");

                            // Every map from the QQ source carries the QQ type, so this holds
                            // whenever a map arrives; login cookies are then rebuilt through
                            // WebUtils.setLoginCookies.
                            if (accountType.equalsIgnoreCase(AccountType.AccountType_QQ.getValue() + "")) {
                                result = true;
                                WebUtils.resetCookies();
                                WebUtils.setLoginCookies();
                            }
                        }
                        return result;
                    }
                });
            } else if (session.getAccountType() == AccountType.AccountType_WeChat.getValue()) {
                observable = fetchWeChatAccountInfo().map(new Function<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Map<String, String> map) {
                        boolean result = false;
                        if (map != null) {
                            String accountType = map.get("account_type");
                            String accessToken = map.get("access_token");
                            // Also needs a non-null access token from the refresh. The result
                            // becomes true even when the app session is not an AuthorizeSession,
                            // in which case no cookies are written.
                            if (accountType.equalsIgnoreCase(AccountType.AccountType_WeChat.getValue() + "") && accessToken != null) {
                                if (CFApplication.getInstance().getSession() instanceof AuthorizeSession) {
                                    // The openid is read from the application's session object
                                    // rather than from the emitted map.
                                    AuthorizeSession wxSession = (AuthorizeSession) CFApplication.getInstance().getSession();
                                    ArrayList<Pair<String, String>> params = new ArrayList<Pair<String, String>>();
                                    params.add(new Pair<>("uuid", AuthorizeSession.getInstance().getSessionId()));
                                    params.add(new Pair<>("qt_token", StringUtil.nullToEmpty(AuthorizeSession.getInstance().getTgpAccessToken())));
                                    params.add(new Pair<>("appid", "YOUR_WX_APP_ID"));
                                    params.add(new Pair<>("openid", wxSession.getPlatOpenId()));
                                    params.add(new Pair<>("access_token", accessToken));
                                    // Unlike syncLoginCookies, this list also carries platid "1".
                                    params.add(new Pair<>("platid", "1"));
                                    params.add(new Pair<>("lg_source", "IEG_GPCD_CF_APP_OPENID"));
                                    WebUtils.resetCookies();
                                    WebUtils.setCookies("qq.com", params);
                                }
                                result = true;
                            }
                        }
                        return result;
                    }
                });
            } else {
                // Unknown account type: emptyAccountInfo emits one map and this mapper turns it
                // into a single false.
                observable = emptyAccountInfo().map(new Function<Map<String, String>, Boolean>() {
                    @Override
                    public Boolean apply(@NonNull Map<String, String> map) {
                        return false;
                    }
                });
            }
        } else {
            // No session at all also yields a single false.
            observable = emptyAccountInfo().map(new Function<Map<String, String>, Boolean>() {
                @Override
                public Boolean apply(@NonNull Map<String, String> map) {
                    return false;
                }
            });
        }
        return observable;
    }

    /**
     * Picks the info source by the current session's account type; with no session or another type
     * it returns emptyAccountInfo, whose map holds only an empty account_type.
     */
    public static Observable<Map<String, String>> getAccountInfo() {
        Observable<Map<String, String>> observable;
        AuthorizeSession session = SessionUtil.getAuthorizeSession();
        if (session != null) {
            if (session.getAccountType() == AccountType.AccountType_QQ.getValue()) {
                observable = fetchQQAccountInfo();
            } else if (session.getAccountType() == AccountType.AccountType_WeChat.getValue()) {
                observable = fetchWeChatAccountInfo();
            } else {
                observable = emptyAccountInfo();
            }
        } else {
            observable = emptyAccountInfo();
        }
        return observable;
    }

    /**
     * Maps the account info into cookie strings for web requests. The result always has a "cookie"
     * key, which is empty when the type is missing or unknown or the session is gone; the QQ and
     * WeChat cases also add cookie_psk and account_type.
     */
    public static Observable<Map<String, String>> buildCookieParams() {
        Observable<Map<String, String>> observable = getAccountInfo().map(new Function<Map<String, String>, Map<String, String>>() {
            public Map<String, String> toMap(@NonNull Map<String, String> map) {

                Map<String, String> resultMap = new HashMap<>();
                if (map == null) {
                    resultMap.put("cookie", "");
                } else {
                    String accountType = map.get("account_type");
                    if (TextUtils.isEmpty(accountType)) {
                        resultMap.put("cookie", "");
                    } else {
                        // Session id and token are read once and shared by both cookie formats.
                        String sessionId = AuthorizeSession.getInstance().getSessionId();
                        String tgpToken = AuthorizeSession.getInstance().getTgpAccessToken();
                        if (accountType.equalsIgnoreCase(AccountType.AccountType_QQ.getValue() + "")) {
                            // A QQ type with no current session yields only an empty cookie.
                            if (SessionUtil.getAuthorizeSession() != null) {
                                // Example: uin 12345 with skey S, session id U and token T gives
                                // "uin=o12345;skey=S;uuid=U;qt_token=T".
                                resultMap.put("cookie", String.format("uin=%s;skey=%s;uuid=%s;qt_token=%s",
                                        "o"+String.valueOf(AuthorizeSession.getInstance().getUin()), CfUtil.getSkeyString(), sessionId, StringUtil.nullToEmpty(tgpToken)));
                                resultMap.put("cookie_psk", CfUtil.getPSkeyCookieString());
                                resultMap.put("account_type", AccountType.AccountType_QQ.getValue() + "");
                            } else {
                                resultMap.put("cookie", "");
                            }
                        } else if (accountType.equalsIgnoreCase(AccountType.AccountType_WeChat.getValue() + "")) {
                            AuthorizeSession session = SessionUtil.getAuthorizeSession();
                            if (session != null) {
                                String openId = session.getPlatOpenId();
                                // The access token comes from the freshly fetched map, while the
                                // openid is read from the session.
                                String accsesssToken = map.get("access_token");
                                resultMap.put("cookie", String.format("openid=%s;access_token=%s;appid=%s;uuid=%s;qt_token=%s",
                                        openId, accsesssToken, "YOUR_WX_APP_ID", sessionId, StringUtil.nullToEmpty(tgpToken)));
                                // cookie_psk repeats the main cookie string, so callers reading
                                // either key get the same value.
                                resultMap.put("cookie_psk", resultMap.get("cookie"));

                                resultMap.put("openid", openId);
                                resultMap.put("access_token", accsesssToken);
                                resultMap.put("appid", "YOUR_WX_APP_ID");
                                resultMap.put("account_type", AccountType.AccountType_WeChat.getValue() + "");
                            } else {
                                resultMap.put("cookie", "");
                            }
                        } else {
                            resultMap.put("cookie", "");
                        }
                    }
                }
                return resultMap;
            }

            @Override
            public Map<String, String> apply(@NonNull Map<String, String> map) {
                return toMap(map);
            }
        });
        return observable;
    }


    /**
     * Emits one map whose account_type is empty and completes synchronously on subscribe; that
     * empty type is what produces the empty cookie and false results downstream.
     */
    private static Observable<Map<String, String>> emptyAccountInfo() {
        Observable<Map<String, String>> observable = Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(@NonNull ObservableEmitter<Map<String, String>> emitter) {
                Map<String, String> map = new HashMap<>();
                String accountType = "";
                map.put("account_type", accountType);

                emitter.onNext(map);
                emitter.onComplete();
            }
        });
        return observable;
    }

    /**
     * Refreshes the WeChat token on each subscription and emits from the helper's callback, so
     * emission happens when the refresh reports back, not during subscribe. The map always has
     * account_type; access_token and openid are added only when the app session is an
     * AuthorizeSession.
     */
    private static Observable<Map<String, String>> fetchWeChatAccountInfo() {
        Observable<Map<String, String>> observable = Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Map<String, String>> emitter) {
                final WXTokenHelper helper = new WXTokenHelper(new WXTokenHelper.WXTokenCallBack() {
                    @Override
                    public void onResult(String token, int expires_in) {
                        Map<String, String> map = new HashMap<>();
                        String accountType = "";
                        accountType = AccountType.AccountType_WeChat.getValue() + "";
                        map.put("account_type", accountType);
                        if (CFApplication.getInstance().getSession() instanceof AuthorizeSession) {
                            AuthorizeSession wxSession = (AuthorizeSession) CFApplication.getInstance().getSession();
                            map.put("access_token", "" + token);
                            map.put("openid", "" + wxSession.getPlatOpenId());
                        }
                        emitter.onNext(map);
                        emitter.onComplete();
                    }
                });
                helper.refreshToken();
            }
        });
        return observable;
    }

    /**
     * Emits a QQ account_type map right away when the session already holds a QQTicket; otherwise
     * it waits for the local authorization broadcast or 5 seconds, whichever comes first, and
     * emits the same map. The emitter, receiver and timeout task are fields of a single
     * ObservableOnSubscribe, shared by its subscriptions.
     */
    private static Observable<Map<String, String>> fetchQQAccountInfo() {
        Observable<Map<String, String>> observable = Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
            // Set only on the waiting path; both the receiver and the timeout emit through it.
            ObservableEmitter<Map<String, String>> pendingEmitter;
            Runnable timeoutTask = new Runnable() {
                @Override
                public void run() {
                    // The timeout unregisters the receiver first so that a late broadcast cannot
                    // emit a second time.
                    LocalBroadcastManager.getInstance(CFApplication.getInstance().getApplicationContext())
                            .unregisterReceiver(authorizedReceiver);
                    Map<String, String> map = new HashMap<>();
                    String accountType = AccountType.AccountType_QQ.getValue() + "";
                    map.put("account_type", accountType);
                    if (pendingEmitter != null) {
                        pendingEmitter.onNext(map);
                        pendingEmitter.onComplete();
                    }
                }
            };
            BroadcastReceiver authorizedReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    LocalBroadcastManager.getInstance(CFApplication.getInstance().getApplicationContext())
                            .unregisterReceiver(this);
                    if (pendingEmitter != null) {
                        Map<String, String> map = new HashMap<>();
                        String accountType = AccountType.AccountType_QQ.getValue() + "";
                        map.put("account_type", accountType);
                        pendingEmitter.onNext(map);
                        pendingEmitter.onComplete();
                    }
                    // Cancels the pending timeout so it cannot emit after the broadcast already
                    // did.
                    MainLooper.getInstance().removeCallbacks(timeoutTask);
                }
            };

            @Override
            public void subscribe(@NonNull ObservableEmitter<Map<String, String>> emitter) {

                AuthorizeSession session = SessionUtil.getAuthorizeSession();
                // A session already holding a QQTicket counts as authorized, so nothing is awaited
                // and subscribe emits synchronously.
                if (session != null && session.getTicket() != null && session.getTicket() instanceof QQTicket) {
                    Map<String, String> map = new HashMap<>();
                    String accountType = AccountType.AccountType_QQ.getValue() + "";
                    map.put("account_type", accountType);

                    emitter.onNext(map);
                    emitter.onComplete();
                } else {
                    // The emitter is stored before the receiver and timeout are armed, so
                    // whichever fires first finds it set.
                    pendingEmitter = emitter;
                    IntentFilter filter = new IntentFilter();
                    // Only this app-local broadcast action ends the wait early.
                    filter.addAction("com.tencent.sns.login.wt_authorized");
                    LocalBroadcastManager.getInstance(CFApplication.getInstance().getApplicationContext()).registerReceiver(authorizedReceiver, filter);
                    // After 5000 ms on the main looper the stream completes with the QQ type even
                    // if the broadcast never came.
                    MainLooper.getInstance().postDelayed(timeoutTask, 5000);
                }

            }
        });
        return observable;
    }
}
