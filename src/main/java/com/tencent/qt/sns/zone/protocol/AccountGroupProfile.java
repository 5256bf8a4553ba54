/*
 * Loads an account's group, then the game roles of each member, in two chained requests.
 * requestAllRoles or requestRolesForGame sets the listener, account type and per-type flags.
 * loadAccountGroup then fetches the group, builds an AccountRole per usable platform profile,
 * indexes them by account name and passes their name infos on. loadRoleList fetches their roles,
 * fills each role's three lists, may record the session's login role and hands the list to the
 * listener. State lives in fields between the callbacks, so a second request on the same instance
 * overwrites it.
 */
package com.tencent.qt.sns.zone.protocol;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.base.protocol.account.AccountNameInfo;
import com.tencent.qt.base.protocol.account.UserAllGameProfile;
import com.tencent.qt.base.protocol.account.UserGameProfile;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.AccountRole.GameProfile;
import com.tencent.qt.sns.zone.AccountRole.PlatProfile;
import com.tencent.qtcf.system.GlobalCfgManager;
import com.tencent.tgp.network.ProtocolCallback;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import okio.ByteString;

public class AccountGroupProfile {
    /**
     * onRolesLoaded gets the shared roleList after the role request succeeds. onFail gets code -1
     * for an empty account, or either request's failure code and message. If an answer carries no
     * account or profile list, neither method is called.
     */
    public interface OnAccountRoleListener {
        void onRolesLoaded(List<AccountRole> roleList);

        void onFail(int result, String errMsg);
    }

    private String account;
    private int accountType;
    /**
     * Maps account name to its AccountRole so the second answer can be attached; a later profile
     * with the same name replaces the map entry while both stay in roleList.
     */
    private HashMap<String, AccountRole> roleByAccount;
    /**
     * Per-type flags, 1 to ask for that type's roles and 0 to skip it; they are sent in the role
     * request and also decide whether the login role is updated.
     */
    private int pcFlag;
    private int mobileFlag;
    private int webFlag;
    private OnAccountRoleListener listener;
    private final String logTag;
    /**
     * Created on the first group answer and cleared, not replaced, on later ones; the listener
     * receives this same list.
     */
    private List<AccountRole> roleList;

    public AccountGroupProfile(String tag) {
        logTag = String.format("AccountGroupProfile|%s", tag);
    }

    /**
     * The session's account type when account is the session id, otherwise -1.
     */
    private static int getSessionAccountType(String account) {
        return AuthorizeSession.getInstance().getSessionId().equals(account) ? AuthorizeSession.getInstance().getAccountType() : -1;
    }

    /**
     * Sets pc and mobile to 1, and web only when the config switch is open; pc and mobile both at
     * 1 is what lets loadRoleList update the session's login role.
     */
    public void requestAllRoles(String account, boolean needCache, OnAccountRoleListener listener) {
        TLog.i(logTag, String.format("[requestAllRoleList] account=%s, needCache=%s", account, needCache));
        this.listener = listener;
        accountType = getSessionAccountType(account);
        this.account = account;
        mobileFlag = 1;
        pcFlag = 1;
        webFlag = GlobalCfgManager.isCfwRoleOpen() ? 1 : 0;
        loadAccountGroup(needCache);
    }

    /**
     * gameid 1, 2 or 3 turns on exactly one type. Any other value keeps the flags of an earlier
     * request on this instance, all 0 on a fresh one since int fields default to zero.
     */
    public void requestRolesForGame(String account, int gameid, boolean needCache, OnAccountRoleListener listener) {
        TLog.i(logTag, String.format("[requestRoleListForGame] account=%s, gameType=%s, needCache=%s", account, gameid, needCache));
        this.listener = listener;

        if (gameid == 1){
            pcFlag = 1;
            mobileFlag = 0;
            webFlag = 0;
        } else if (gameid == 2){
            pcFlag = 0;
            mobileFlag = 1;
            webFlag = 0;
        } else if (gameid == 3){
            pcFlag = 0;
            mobileFlag = 0;
            webFlag = 1;
        }

        accountType = getSessionAccountType(account);
        this.account = account;
        loadAccountGroup(needCache);
    }

    /**
     * An empty account fails at once with code -1 and no request. When account equals the session
     * key, the QQ signature and uin, or the WeChat open id, are added to the parameters.
     */
    private void loadAccountGroup(boolean needCache) {
        TLog.i(logTag, String.format("[startLoadGroup] needCache=%s", needCache));
        if(TextUtils.isEmpty(account)) {
            TLog.e(logTag, "[startLoadGroup] INVALID-ARGS: account is empty");
            if (null != listener) {
                listener.onFail(-1, "account is empty");
            }
        } else {
            AccountGroupProtocol.Param param = new AccountGroupProtocol.Param(accountType, account);
            if(account.equals(AuthorizeSession.getInstance().getSessionKey())) {
                if (AuthorizeSession.getInstance().getAccountType() == AccountType.AccountType_QQ.getValue()){
                    param.userSt = AuthorizeSession.getInstance().getSig();
                    param.uin = AuthorizeSession.getInstance().getUin();
                }else if (AuthorizeSession.getInstance().getAccountType() == AccountType.AccountType_WeChat.getValue()){
                    param.wxOpenId = AuthorizeSession.getInstance().getPlatOpenId();
                }
            }

            new AccountGroupProtocol().request(param, new ProtocolCallback<AccountGroupProtocol.Result>() {
                @Override
                public void onSuccess(AccountGroupProtocol.Result result) {
                    if(null != result.accountInfos) {
                        if(roleList == null) {
                            roleList = new ArrayList<>();
                        }
                        roleList.clear();

                        if(roleByAccount == null) {
                            roleByAccount = new HashMap<>();
                        }
                        roleByAccount.clear();
                        List<AccountNameInfo> accounts = new ArrayList<>();
                        for (PlatProfile profile : result.accountInfos) {
                            // Skips profiles with an empty account name, and WeChat profiles when
                            // mobile roles are not requested. Example: gameid 1 sets mobileFlag 0,
                            // so a WeChat entry is left out of both the name list and roleList.
                            if (!TextUtils.isEmpty(profile.account) && !(mobileFlag == 0 && profile.accountType == AccountType.AccountType_WeChat.getValue())) {
                                AccountNameInfo nameInfo = buildAccountNameInfo(profile.accountType, profile.account, profile.openId, profile.cfwOpenId);
                                accounts.add(nameInfo);

                                AccountRole role = new AccountRole();
                                role.platProfile = profile;
                                roleList.add(role);

                                roleByAccount.put(profile.account, role);
                            }
                        }
                        // Only the accounts kept above are sent, and the role request runs even
                        // when that list is empty.
                        loadRoleList(accounts);
                    }
                }

                @Override
                public void onFailure(int code, String error) {
                    TLog.e(logTag, String.format("[startLoadGroup] [onFail] errorCode=%s, errMsg=%s",
                            code, error));

                    if (null != listener) {
                        listener.onFail(code, error);
                    }
                }
            }, needCache);
        }
    }

    /**
     * Roles are attached by the UTF-8 account name in each answer, and unknown names are ignored.
     * A type list is cleared and refilled only when the answer carries it, so a missing list keeps
     * what the role already had. The request always passes true for caching, whatever the caller's
     * needCache was.
     */
    private void loadRoleList(@NonNull List<AccountNameInfo> accounts) {
        TLog.i(logTag, String.format("[startLoadRoleList] #accounts=%s", accounts.size()));

        RoleListProtocol.Param param = new RoleListProtocol.Param(account, pcFlag, mobileFlag, webFlag, accounts);
        new RoleListProtocol().request(param, new ProtocolCallback<RoleListProtocol.Result>() {
            @Override
            public void onSuccess(RoleListProtocol.Result result) {
                if(null != result.profiles) {
                    // Counts matched accounts only, for the progress log below.
                    int idx = 0;
                    for (UserAllGameProfile profile : result.profiles) {
                        if(null != profile.accountname_info) {
                            String account = ByteStringUtils.utf8OrEmpty(profile.accountname_info.account_name);
                            AccountRole role = roleByAccount.get(account);
                            if(role != null) {
                                if(null != profile.cf_game_profile_list) {
                                    role.pcRoleList.clear();
                                    for (UserGameProfile pcProfile:profile.cf_game_profile_list) {
                                        // Each GameProfile gets its type (1 here, 2 and 3 below)
                                        // and the role's two open ids.
                                        role.pcRoleList.add(new GameProfile(pcProfile, 1, role.getOpenId(), role.getCfwOpenId()));
                                    }
                                }
                                if(null != profile.mobile_cf_game_profile_list) {
                                    role.mcfRoleList.clear();
                                    for (UserGameProfile mobileProfile:profile.mobile_cf_game_profile_list){
                                        role.mcfRoleList.add(new GameProfile(mobileProfile, 2, role.getOpenId(), role.getCfwOpenId()));
                                    }
                                }

                                if(null != profile.web_cf_game_profile_list) {
                                    role.wcfRoleList.clear();
                                    for (UserGameProfile webProfile:profile.web_cf_game_profile_list){
                                        role.wcfRoleList.add(new GameProfile(webProfile, 3, role.getOpenId(), role.getCfwOpenId()));
                                    }
                                }

                                TLog.i(logTag, String.format("[startLoadRoleList] [onSuccess] [%s/%s] mainAccount=%s, associatedAccount=%s, #PCRoles=%s, #MobileRoles=%s, #WebRoles=%s",
                                        idx, roleByAccount.size(), AccountGroupProfile.this.account, account, role.pcRoleList.size(), role.mcfRoleList.size(), role.wcfRoleList.size()));
                                ++idx;
                            }
                        }
                    }

                    // Only a full load (requestAllRoles, whose web flag follows the config switch)
                    // updates the session's login role. The value stored is null if the session id
                    // has no entry in the map.
                    if (pcFlag == 1 && mobileFlag == 1) {
                        AccountRole loginRole = roleByAccount.get(AuthorizeSession.getInstance().getSessionId());
                        AuthorizeSession.getInstance().setLoginAccountRole(loginRole);
                    }

                    // Reached only when the answer has a profile list; entries that got no roles
                    // are still in the list passed on.
                    if (null != listener) {
                        listener.onRolesLoaded(roleList);
                    }
                }
            }

            @Override
            public void onFailure(int code, String error) {
                TLog.e(logTag, String.format("[startLoadRoleList] [onFail] errorCode=%s, errMsg=%s",
                        code, error));

                if (null != listener) {
                    listener.onFail(code, error);
                }
            }
        }, true);
    }

    /**
     * account_type is set only when positive, leaving the builder default otherwise; the name and
     * both open ids are encoded as UTF-8.
     */
    public static AccountNameInfo buildAccountNameInfo(int account_type, String account_name, String openid, String cfw_openid) {
        AccountNameInfo.Builder builder = new AccountNameInfo.Builder();
        if (account_type > 0) {
            builder.account_type(account_type);
        }
        builder.account_name(ByteStringUtils.encodeUtf8(account_name));
        builder.openid(ByteStringUtils.encodeUtf8(openid));
        builder.cfw_openid(ByteStringUtils.encodeUtf8(cfw_openid));
        return builder.build();
    }

    /**
     * Same as the four-argument form, but both open id fields are set to empty byte strings.
     */
    public static AccountNameInfo buildAccountNameInfo(int account_type, String account_name) {
        AccountNameInfo.Builder builder = new AccountNameInfo.Builder();
        if (account_type > 0) {
            builder.account_type(account_type);
        }
        builder.account_name(ByteStringUtils.encodeUtf8(account_name));
        builder.openid(ByteString.EMPTY);
        builder.cfw_openid(ByteString.EMPTY);
        return builder.build();
    }

    /**
     * Debug text of each field, with byte strings decoded as UTF-8 or empty when absent; null in
     * gives null out.
     */
    public static String accountNameInfoToString(AccountNameInfo info) {
        return null == info ? null : "AccountNameInfo{" +
                "account_type=" + info.account_type +
                ", account_name='" + ByteStringUtils.utf8OrEmpty(info.account_name) + '\'' +
                ", nickname=" + ByteStringUtils.utf8OrEmpty(info.nickname) +
                ", sex=" + info.sex +
                ", headimgurl=" + ByteStringUtils.utf8OrEmpty(info.headimgurl) +
                ", openid=" + ByteStringUtils.utf8OrEmpty(info.openid) +
                ", cfw_openid=" + ByteStringUtils.utf8OrEmpty(info.cfw_openid) +
                ", uin=" + info.uin +
                ", uin_64=" + info.uin_64 +
                '}';
    }

    /**
     * Same style for one game profile; null in gives null out.
     */
    public static String gameProfileToString(UserGameProfile profile) {
        return null == profile ? null : "UserGameProfile{" +
                "nick='" + ByteStringUtils.utf8OrEmpty(profile.nick) + '\'' +
                ", role_id='" + ByteStringUtils.utf8OrEmpty(profile.role_id) + '\'' +
                ", area_name='" + ByteStringUtils.utf8OrEmpty(profile.area_name) + '\'' +
                ", area_id=" + profile.area_id +
                ", platid=" + profile.platid +
                ", level=" + profile.level +
                ", next_level=" + profile.next_level +
                ", rank='" + ByteStringUtils.utf8OrEmpty(profile.rank) + '\'' +
                ", next_rank='" + ByteStringUtils.utf8OrEmpty(profile.next_rank) + '\'' +
                ", exp=" + profile.exp +
                ", next_exp=" + profile.next_exp +
                ", money=" + profile.money +
                ", diamond=" + profile.diamond +
                ", masterpoint=" + profile.masterpoint +
                ", gameheadimgurl='" + ByteStringUtils.utf8OrEmpty(profile.gameheadimgurl) + '\'' +
                '}';
    }

    /**
     * Nests the name info text and joins each role list with a newline-and-tab separator; the
     * privacy area list is printed with its own toString.
     */
    public static String allGameProfileToString(UserAllGameProfile profile) {
        return null == profile ? null : "UserAllGameProfile{" +
                "accountname_info=" + accountNameInfoToString(profile.accountname_info) +
                "\n, cf_game_profile_list=" + FPUtils.join(profile.cf_game_profile_list, "\n\t\t, ", new FPUtils.MapOp<UserGameProfile, String>() {
            @Override
            public String map(UserGameProfile obj) {
                return gameProfileToString(obj);
            }
        }) +
                "\n, mobile_cf_game_profile_list=" + FPUtils.join(profile.mobile_cf_game_profile_list, "\n\t\t, ", new FPUtils.MapOp<UserGameProfile, String>() {
            @Override
            public String map(UserGameProfile obj) {
                return gameProfileToString(obj);
            }
        }) +
                "\n, cf_game_privacy_areaid_list=" + profile.cf_game_privacy_areaid_list +
                '}';
    }
}
