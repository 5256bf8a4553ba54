/*
 * Holds the signed-in account's login state: the QQ uin and SSO ticket, the authorization-server
 * ticket (MCFTicket) with its uuid, and a validity flag. It persists the uin, uuid and MCFTicket
 * through PoolHelper so that the constructor can restore them. A QQ login enters through
 * onQqSsoTicket and the server's reply enters through setProxyTicket, while logout resets both
 * memory and storage to the signed-out values. Two static maps cache, per session id, the selected
 * game role for each game type and the account role, falling back to PoolHelper on a miss.
 * Changing a selected game role publishes OnSelectedGameRoleUpdateEvent through
 * NotificationCenter.
 */
package com.tencent.qt.sns.login.loginservice.authorize;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;

import com.tencent.common.base.ISession;
import com.tencent.common.log.TLog;
import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.base.notification.Subscriber;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.login.loginservice.ticket.MCFTicket;
import com.tencent.qt.sns.login.loginservice.ticket.QQTicket;
import com.tencent.qt.sns.login.loginservice.ticket.Ticket;
import com.tencent.qt.sns.utils.PoolHelper;
import com.tencent.qt.sns.utils.SessionUtil;
import com.tencent.qt.sns.utils.SimpleLongHash;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.ZoneManager;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import oicq.wlogin_sdk.request.WtloginHelper;
import oicq.wlogin_sdk.tools.MD5;
import oicq.wlogin_sdk.tools.util;

public class AuthorizeSession implements ISession {
    /**
     * Static, so every instance shares it; keys come from buildGameRoleKey and so embed the
     * session id.
     */
    private static Map<String, GameRole> gameRoleCache = new HashMap<>();

    /**
     * Keyed by buildAccountRoleKey; unlike gameRoleCache, logout does not clear it.
     */
    private static Map<String, AccountRole> accountRoleCache = new HashMap<>();

    // 记录QQ登入成功信息，10000 表示未登入
    private long uin = 10000L;
    /**
     * The constructor never restores this field, so after a restart it stays null, and isLoggedIn
     * returns false, until onQqSsoTicket supplies a fresh ticket.
     */
    private Ticket ticket;
    private String uuid;
    @NonNull
    private MCFTicket mcfTicket = new MCFTicket();
    /**
     * Starts true on each new instance; clearProxyTicket sets it false, and only setTicketValid
     * can set it back.
     */
    private boolean ticketValid = true;

    /**
     * A failure while reading PoolHelper, such as a stored uin that is not numeric, is logged and
     * leaves a fresh MCFTicket, while fields already read keep their values.
     */
    public AuthorizeSession() {
        try {
            Serializable uinObj = PoolHelper.get("SessionData_Uin");
            if (uinObj != null) {
                this.uin = Long.parseLong(uinObj.toString());
            }
            loadSession();
            Serializable uuidObj = PoolHelper.get("SessionData_Uuid");
            if (uuidObj != null) {
                uuid = uuidObj.toString();
            }
            Serializable o = PoolHelper.get("SessionData_TGP_Ticket");
            // A stored value of another type, or none, yields an empty MCFTicket, so the field is
            // never null.
            if (o instanceof MCFTicket) {
                mcfTicket = (MCFTicket) o;
            } else {
                mcfTicket = new MCFTicket();
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
            mcfTicket = new MCFTicket();
        }
        TLog.i("AuthorizeSession", String.format("[ctor] uin=%s, uuid=%s, cfTicket=%s", uin, uuid, mcfTicket));
    }

    @NonNull
    public static AuthorizeSession getInstance() {
        return SessionUtil.getAuthorizeSession();
    }

    @NonNull
    public String getSessionId() {
        // Falls back to a single space, so role keys built while no uuid is known all share that
        // space, e.g. "account_role_for_ ".
        return TextUtils.isEmpty(uuid) ? " " : uuid;
    }

    /**
     * The uuid the authorization server gave this account; null before the first ticket.
     */
    public String getUuid() {
        return uuid;
    }

    @Override
    public String getUserId() {
        return uuid;
    }

    @NonNull
    public String getSessionKey() {
        return getSessionId();
    }

    public long getUin() {
        // For a non-QQ account with a plat open id, the uin is derived as the absolute value of
        // SimpleLongHash of the open id; otherwise it is the stored QQ uin, which is 10000 when
        // signed out.
        return !isQQAccount() && !TextUtils.isEmpty(getPlatOpenId()) ? Math.abs(SimpleLongHash.hash(getPlatOpenId())) : uin;
    }

    @Nullable
    public byte[] getSig() {
        // Only a QQ SSO ticket carries wlogin signature data; a null ticket or any other Ticket
        // type yields null.
        if (ticket != null && ticket instanceof QQTicket) {
            oicq.wlogin_sdk.request.Ticket sigTicket = WtloginHelper.GetUserSigInfoTicket(((QQTicket) ticket).wuserSigInfo, 128);
            if (sigTicket != null && sigTicket.b != null) {
                return sigTicket.b;
            }
        }
        return null;
    }

    @NonNull
    public MCFTicket getMcfTicket() {
        return mcfTicket;
    }

    public void logout() {
        TLog.i("AuthorizeSession", "[onLogout]");
        PoolHelper.remove("SessionData_Uin");
        PoolHelper.remove("SessionData_Uuid");
        PoolHelper.remove("SessionData_TGP_Ticket");
        ticket = null;
        mcfTicket = new MCFTicket();
        uin = 10000L;
        uuid = null;
        gameRoleCache.clear();
    }

    public boolean isLoggedIn() {
        return uin != 10000L && ticket != null;
    }

    public boolean isWeChatAccount() {
        // The WeChat account type alone is not enough; an open id or a pending wx code must also
        // be present.
        return mcfTicket.getAccountType() == AccountType.AccountType_WeChat.getValue() && (!TextUtils.isEmpty(getPlatOpenId()) || !TextUtils.isEmpty(mcfTicket.getWxCode()));
    }

    private boolean isTicketValid() {
        return ticketValid;
    }

    public void setTicketValid(boolean valid) {
        ticketValid = valid;
        TLog.i("AuthorizeSession", String.format("[setTicketValid] ticketValid=%s", ticketValid));
    }

    public boolean isLoginValid() {
        // The validity flag alone is not enough; the server uuid and a usable access token must
        // also be present.
        return isTicketValid()
                && !TextUtils.isEmpty(mcfTicket.getUuid())
                && hasAccessToken();
    }

    private boolean hasAccessToken() {
        // The second check rejects a token stored as literal text beginning with "ByteString[" in
        // place of the token itself.
        return !TextUtils.isEmpty(getTgpAccessToken()) && !getTgpAccessToken().startsWith("ByteString[");
    }

    public boolean isQQAccount() {
        return AccountType.AccountType_QQ.getValue() == getAccountType();
    }

    @Nullable
    public byte[] getSigKey() {
        if (ticket != null && ticket instanceof QQTicket) {
            oicq.wlogin_sdk.request.Ticket sigTicket = WtloginHelper.GetUserSigInfoTicket(((QQTicket) ticket).wuserSigInfo, 128);
            if (sigTicket != null && sigTicket.c != null) {
                return sigTicket.c;
            }
        }
        return null;
    }

    /**
     * The QQ skey ticket (signature type 4096, as TokenManager reads it); null without a QQ ticket.
     */
    @Nullable
    public oicq.wlogin_sdk.request.Ticket getSkeyTicket() {
        if (ticket instanceof QQTicket) {
            return WtloginHelper.GetUserSigInfoTicket(((QQTicket) ticket).wuserSigInfo, 4096);
        }
        return null;
    }

    /**
     * The QQ ticket with the per-domain pskeys (signature type 1048576); null without a QQ ticket.
     */
    @Nullable
    public oicq.wlogin_sdk.request.Ticket getPskeyTicket() {
        if (ticket instanceof QQTicket) {
            return WtloginHelper.GetUserSigInfoTicket(((QQTicket) ticket).wuserSigInfo, 1048576);
        }
        return null;
    }

    @Nullable
    public byte[] getTgpKey() {
        return mcfTicket.tgpKey;
    }

    @Nullable
    public byte[] getWxSecretKey() {
        byte[] key = null;
        if (!TextUtils.isEmpty(mcfTicket.getWxCode())) {
            // A wx code takes precedence over the open id, and with neither the result is null.
            // WxAuthorizer decrypts qt_auth with this key.
            key = MD5.a(mcfTicket.getWxCode());
        } else if (!TextUtils.isEmpty(mcfTicket.getPlatOpenId())) {
            key = MD5.a(mcfTicket.getPlatOpenId());
        }
        TLog.d("AuthorizeSession", String.format("[getWxSecretKey] hasKey=%s", key != null));
        return key;
    }

    public String getTgpOpenid() {
        return mcfTicket.tgpOpenid;
    }

    public byte[] getTgpToken() {
        return mcfTicket.tgpToken;
    }

    public String getTgpAccessToken() {
        return mcfTicket.tgpAccessToken;
    }

    public String getPlatOpenId() {
        return mcfTicket.getPlatOpenId();
    }

    public int getAccountType() {
        return mcfTicket.getAccountType();
    }

    public Ticket getTicket() {
        return ticket;
    }

    public void clearProxyTicket() {
        ticketValid = false;
        TLog.i("AuthorizeSession", String.format("[clearProxyTicket] ticketValid=%s", ticketValid));
    }

    /**
     * Leaves ticketValid unchanged, so a session flagged invalid by clearProxyTicket stays invalid
     * until setTicketValid(true) is called.
     */
    public void setProxyTicket(@NonNull MCFTicket mcfTicket) {
        this.uuid = mcfTicket.uuid;
        this.mcfTicket = mcfTicket;
        TLog.i("AuthorizeSession", String.format("[onProxyTicket] cfTicket=%s", this.mcfTicket));
        PoolHelper.put("SessionData_Uuid", uuid);
        PoolHelper.put("SessionData_TGP_Ticket", this.mcfTicket);
    }

    public void onQqSsoTicket(long newUin, Ticket newSsoTicket) {
        // The ticket must be a QQTicket; otherwise the cast throws here, before any state changes.
        String openId = util.buf_to_string(WtloginHelper.GetTicketSigKey(((QQTicket) newSsoTicket).wuserSigInfo, 0x8000));
        TLog.i("AuthorizeSession", String.format("[onQQSSOTicket] newUin=%s(uin=%s), openId=%s, newSSOTicket=%s(ssoTicket=%s)", newUin, uin, openId, newSsoTicket, ticket));
        if (uin != newUin) {
            // 切换QQ账号时清理上一个账号的票据数据，确保帐号信息不会串号。
            logout();

            uin = newUin;
            loadSession();
        }

        // On the same uin the existing MCFTicket is updated in place and keeps its uuid and
        // tokens; after a switch, it is the empty ticket that logout created.
        ticket = newSsoTicket;
        mcfTicket.setPlatOpenId(openId);
        mcfTicket.setAccountType(AccountType.AccountType_QQ.getValue());
        // 统一存储
        PoolHelper.put("SessionData_Uin", uin);
        PoolHelper.put("SessionData_TGP_Ticket", mcfTicket);

        // 更新登入历史列表
        try {
            String key = "login_account_history";
            // The cast is unchecked; a stored value of another type throws, and the exception is
            // only logged, so the history stays unchanged.
            ArrayList<String> users = (ArrayList<String>) PoolHelper.get(key);
            if (users == null) {
                users = new ArrayList<String>();
            }

            String newUinStr = String.valueOf(uin);
            // Removing first and then inserting at index 0 moves a repeated uin to the front
            // without duplicating it, and the list is then cut to five: ["1","2","3","4","5"] with
            // "3" gives ["3","1","2","4","5"], and with "6" gives ["6","1","2","3","4"].
            users.remove(newUinStr);
            users.add(0, newUinStr);
            ArrayList<String> newUsers = new ArrayList<String>(users.subList(0, Math.min(5, users.size())));

            PoolHelper.put(key, newUsers);
            TLog.i("AuthorizeSession", String.format("[onQQSSOTicket] %s=%s", key, newUsers));
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
    }

    private void loadSession() {
        // 空实现
    }

    private static String buildGameRoleKey(@NonNull String sessionId, int gameType) {
        return String.format("selected_game_role_for_%s_%s", sessionId, gameType);
    }

    public void resetSelectedGameRole(int gameType) {
        // With no stored login account role the plat profile is null, so nothing is reset or
        // published; otherwise the role is stored with a null game profile.
        updateSelectedGameRole("resetSelectedGameRole", gameType, getLoginPlatProfile(), null);
    }

    public void setSelectedGameRole(int gameType, @NonNull AccountRole.PlatProfile platProfile, @NonNull AccountRole.GameProfile gameProfile) {
        updateSelectedGameRole("setSelectedGameRole", gameType, platProfile, gameProfile);
    }

    private void updateSelectedGameRole(@NonNull String action, int gameType, AccountRole.PlatProfile platProfile, AccountRole.GameProfile gameProfile) {
        if (platProfile != null) {
            // The key uses the singleton's session id, not this instance's uuid.
            String key = buildGameRoleKey(getInstance().getSessionId(), gameType);
            GameRole newOne = new GameRole(platProfile, gameProfile);
            // The cache is written before persisting and publishing, so a subscriber that calls
            // getSelectedGameRole already sees the new role.
            gameRoleCache.put(key, newOne);
            TLog.i("AuthorizeSession", String.format("[%s] %s=%s", action, key, newOne));
            PoolHelper.put(key, gameRoleCache.get(key));
            OnSelectedGameRoleUpdateEvent.publish(gameType, newOne);
        }
    }

    public GameRole getSelectedGameRole(int gameType) {
        String key = buildGameRoleKey(getInstance().getSessionId(), gameType);
        // Reads memory first, then PoolHelper; a hit from storage is cached so later reads skip
        // storage, and the result is null when neither holds the key.
        GameRole gameRole = gameRoleCache.get(key);
        if (gameRole == null) {
            Serializable o = PoolHelper.get(key);
            if (o instanceof GameRole) {
                gameRole = (GameRole) o;
                gameRoleCache.put(key, gameRole);
            }
        }
        return gameRole;
    }

    public AccountRole.PlatProfile getSelectedPlatProfile() {
        // The current zone from ZoneManager serves as the game type in the key.
        GameRole gameRole = getSelectedGameRole(ZoneManager.getInstance().getCurrentZone());
        return gameRole != null ? gameRole.getPlatProfile() : null;
    }

    public AccountRole.GameProfile getSelectedGameProfile() {
        GameRole gameRole = getSelectedGameRole(ZoneManager.getInstance().getCurrentZone());
        return gameRole != null ? gameRole.getGameProfile() : null;
    }

    @Nullable
    public AccountRole.PlatProfile getLoginPlatProfile() {
        AccountRole accountRole = getLoginAccountRole();
        return accountRole != null ? accountRole.platProfile : null;
    }

    private static String buildAccountRoleKey(@NonNull String sessionId) {
        return String.format("account_role_for_%s", sessionId);
    }

    /**
     * A null role is ignored, so this method cannot clear a stored account role.
     */
    public void setLoginAccountRole(AccountRole accountRole) {
        if (accountRole != null) {
            String key = buildAccountRoleKey(getInstance().getSessionId());
            accountRoleCache.put(key, accountRole);
            TLog.i("AuthorizeSession", String.format("[setLoginAccountRole] %s=%s", key, accountRole));
            PoolHelper.put(key, accountRoleCache.get(key));
        }
    }

    public AccountRole getLoginAccountRole() {
        String key = buildAccountRoleKey(getInstance().getSessionId());
        AccountRole accountRole = accountRoleCache.get(key);
        if (accountRole == null) {
            Serializable o = PoolHelper.get(key);
            if (o instanceof AccountRole) {
                accountRole = (AccountRole) o;
                accountRoleCache.put(key, accountRole);
            }
        }
        return accountRole;
    }

    /**
     * 某个游戏当前选中的游戏角色更新触发事件
     */
    public static class OnSelectedGameRoleUpdateEvent {
        public final int gameType;
        @NonNull
        public final GameRole gameRole;

        private OnSelectedGameRoleUpdateEvent(int gameType, @NonNull GameRole gameRole) {
            this.gameType = gameType;
            this.gameRole = gameRole;
        }

        public static void publish(int gameType, GameRole gameRole) {
            // A null role publishes nothing, so subscribers always receive a non-null gameRole.
            if (gameRole != null) {
                OnSelectedGameRoleUpdateEvent event = new OnSelectedGameRoleUpdateEvent(gameType, gameRole);
                TLog.i("AuthorizeSession", String.format("[publish] event=%s", event));
                NotificationCenter.getInstance().publish(event);
            }
        }

        public static void subscribe(Subscriber<OnSelectedGameRoleUpdateEvent> subscriber) {
            NotificationCenter.getInstance().subscribe(OnSelectedGameRoleUpdateEvent.class, subscriber);
        }

        public static void unsubscribe(Subscriber<OnSelectedGameRoleUpdateEvent> subscriber) {
            NotificationCenter.getInstance().unsubscribe(OnSelectedGameRoleUpdateEvent.class, subscriber);
        }

        @Override
        public String toString() {
            return "OnSelectedGameRoleUpdateEvent{" +
                    "gameType=" + gameType +
                    ", gameRole=" + gameRole +
                    '}';
        }
    }

}
