/*
 * Keeps one shared cache of the account group's roles and uses it to choose the session's selected
 * role for game types 1, 2 and 3. loadRoles asks AccountGroupProfile for all roles of the session
 * account, but only while the cache is empty. On a non-empty answer it refills the cache and runs
 * applyRoleList. That saves the session account's first area (and plat) through CFUserUtil,
 * replaces a selected role that is unset or no longer listed, and reports the login event once.
 * findGameProfile, isCurrentAccount and getPlatProfile read the same cache, and reset empties it
 * so the next loadRoles fetches again.
 */
package com.tencent.qt.sns.zone.protocol;

import android.support.annotation.NonNull;
import android.support.v4.util.Pair;
import android.text.TextUtils;

import com.tencent.common.util.NumberUtils;
import com.tencent.dsutils.misc.FPUtils;
import com.tencent.qt.alg.util.CollectionUtils;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.base.protocol.report.EventID;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.login.token.AccountToken;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.AccountRole.GameProfile;
import com.tencent.qt.sns.zone.AccountRole.PlatProfile;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.ZoneManager;

import java.util.ArrayList;
import java.util.List;

public class AccountGroupManager {
    /**
     * Created lazily by getInstance; the constructor is private, so every caller shares this one
     * cache.
     */
    private static AccountGroupManager instance;

    /**
     * Filled only by a non-empty onRolesLoaded answer and emptied by reset; while it holds
     * entries, loadRoles sends no request.
     */
    private List<AccountRole> roleList = new ArrayList<>();
    /**
     * Guards reportLoginEvent so the zone event goes out once per reset cycle.
     */
    private boolean eventReported;

    private AccountGroupManager() {
    }

    public static AccountGroupManager getInstance() {
        if (instance == null) {
            instance = new AccountGroupManager();
        }
        return instance;
    }

    /**
     * Call reset first to force a reload. The request asks for every game type with caching
     * allowed. An empty answer or a failure leaves the cache empty and the selected roles in
     * AuthorizeSession untouched.
     */
    public void loadRoles() {
        if (roleList.isEmpty()) {
            AccountGroupProfile profile = new AccountGroupProfile(getClass().getSimpleName());
            String account = AuthorizeSession.getInstance().getSessionId();
            profile.requestAllRoles(account, true, new AccountGroupProfile.OnAccountRoleListener() {
                @Override
                public void onRolesLoaded(List<AccountRole> roleList) {
                    if (!CollectionUtils.isEmpty(roleList)) {
                        // The field is refilled before applyRoleList so lookups made during
                        // selection and afterwards see the new list; the parameter shadows the
                        // field, hence the qualified name.
                        AccountGroupManager.this.roleList.clear();
                        AccountGroupManager.this.roleList.addAll(roleList);
                        applyRoleList(roleList);
                    }
                }

                @Override
                public void onFail(int retCode, String errMsg) {

                }
            });
        }
    }

    /**
     * Works in two steps. It first saves the area of the first pc role of each entry whose account
     * equals the session id; if several entries match, the last one's area stays saved. It then
     * keeps the selected type-1 role unless none is set or CFUserUtil reports its uuid missing
     * from the list. In that case pickPcPair chooses a replacement, or the selection is reset when
     * it returns null.
     */
    private void selectPcRole(List<AccountRole> roleList) {
        for (AccountRole role : roleList) {
            if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId()) && role.pcRoleList.size() > 0) {
                CFUserUtil.saveLoginPcArea(role.pcRoleList.get(0).getAreaId());
            }
        }

        GameRole oldPcRoleProfile = AuthorizeSession.getInstance().getSelectedGameRole(1);
        if(oldPcRoleProfile == null || CFUserUtil.isAccountMissing(oldPcRoleProfile.getUuid(), roleList)) {
            Pair<AccountRole.PlatProfile, AccountRole.GameProfile> pcPair = pickPcPair(roleList, AuthorizeSession.getInstance().getSessionId());
            if (pcPair != null) {
                AuthorizeSession.getInstance().setSelectedGameRole(1, pcPair.first, pcPair.second);
            } else {
                AuthorizeSession.getInstance().resetSelectedGameRole(1);
            }
        }
    }

    /**
     * Same two steps as selectPcRole for type 2 and mcfRoleList, but it also saves the first
     * role's plat id, since findGameProfile matches type-2 roles on both area and plat.
     */
    private void selectMcfRole(List<AccountRole> roleList) {
        for (AccountRole role : roleList) {
            if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId()) && role.mcfRoleList.size() > 0) {
                AccountRole.GameProfile firstMcfProfile = role.mcfRoleList.get(0);
                CFUserUtil.saveLoginMcfArea(firstMcfProfile.getAreaId());
                CFUserUtil.saveLoginMcfPlat(firstMcfProfile.getPlatId());
            }
        }
        GameRole oldMcfRoleProfile = AuthorizeSession.getInstance().getSelectedGameRole(2);
        if(oldMcfRoleProfile == null || CFUserUtil.isAccountMissing(oldMcfRoleProfile.getUuid(), roleList)) {
            Pair<AccountRole.PlatProfile, AccountRole.GameProfile> mcfPair = pickMcfPair(roleList, AuthorizeSession.getInstance().getSessionId());
            if (mcfPair != null) {
                AuthorizeSession.getInstance().setSelectedGameRole(2, mcfPair.first, mcfPair.second);
            } else {
                AuthorizeSession.getInstance().resetSelectedGameRole(2);
            }
        }
    }

    /**
     * Same pattern for type 3 with wcfRoleList, saving both area and plat id.
     */
    private void selectWcfRole(List<AccountRole> roleList) {
        for (AccountRole role : roleList) {
            if (role.getAccount().equals(AuthorizeSession.getInstance().getSessionId()) && role.wcfRoleList.size() > 0) {
                AccountRole.GameProfile firstMcfProfile = role.wcfRoleList.get(0);
                CFUserUtil.saveLoginWcfArea(firstMcfProfile.getAreaId());
                CFUserUtil.saveLoginWcfPlat(firstMcfProfile.getPlatId());
            }
        }
        GameRole oldWcpRoleProfile = AuthorizeSession.getInstance().getSelectedGameRole(3);
        if(oldWcpRoleProfile == null || CFUserUtil.isAccountMissing(oldWcpRoleProfile.getUuid(), roleList)) {
            Pair<AccountRole.PlatProfile, AccountRole.GameProfile> wcpPair = pickWcfPair(roleList, AuthorizeSession.getInstance().getSessionId());
            if (wcpPair != null) {
                AuthorizeSession.getInstance().setSelectedGameRole(3, wcpPair.first, wcpPair.second);
            } else {
                AuthorizeSession.getInstance().resetSelectedGameRole(3);
            }
        }
    }

    /**
     * Sends one event chosen by the current zone (1, 2 or 3) with the session id. Any other zone
     * sends nothing but still sets the flag, so no event follows until reset.
     */
    private void reportLoginEvent(){
        if (!eventReported){
            eventReported = true;
            int zoneID = ZoneManager.getInstance().getCurrentZone();
            switch (zoneID){
                case 1:
                    ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFLogin_PC_GameArea.getValue(), AuthorizeSession.getInstance().getSessionId());
                   break;
                case 2:
                    ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFLogin_MOBILE_GameArea.getValue(), AuthorizeSession.getInstance().getSessionId());
                    break;
                case 3:
                    ZoneManager.getInstance().reportZoneEvent(EventID.EventID_CFLogin_WEB_GameArea.getValue(), AuthorizeSession.getInstance().getSessionId());
                    break;
            }
        }
    }

    /**
     * The three selections run before the event report. Each one changes the selected role only
     * when the old one is absent or missing from this list.
     */
    private void applyRoleList(List<AccountRole> roleList){
        selectPcRole(roleList);
        selectMcfRole(roleList);
        selectWcfRole(roleList);

        reportLoginEvent();
    }

    /**
     * Prefers the given account. It returns the first entry whose account equals account and that
     * has pc roles, paired with that entry's first pc role. Otherwise it takes the first other
     * entry with pc roles, and returns null if no entry has any. Example: entries [B with pc
     * roles, A with pc roles] and account A give A's first role, though B comes first.
     */
    public static Pair<AccountRole.PlatProfile, AccountRole.GameProfile> pickPcPair(@NonNull List<AccountRole> roleList, final String account) {
        //找出有PC账号的account
        List<AccountRole> temp = FPUtils.filter(roleList, new FPUtils.FilterOp<AccountRole>() {
            @Override
            public boolean filter(AccountRole scrElement) {
                return scrElement.getAccount().equals(account) && !scrElement.pcRoleList.isEmpty();
            }
        });

        if (!temp.isEmpty()){
            return Pair.create(temp.get(0).platProfile, temp.get(0).pcRoleList.get(0));
        }

        // 否则取其他账号中第一个有PC角色的账号
        temp =  FPUtils.filter(roleList, new FPUtils.FilterOp<AccountRole>() {
            @Override
            public boolean filter(AccountRole scrElement) {
                return !scrElement.getAccount().equals(account) && !scrElement.pcRoleList.isEmpty();
            }
        });
        if (!temp.isEmpty()){
            return Pair.create(temp.get(0).platProfile, temp.get(0).pcRoleList.get(0));
        }
        return null;
    }

    /**
     * Same two-pass rule as pickPcPair over mcfRoleList; a null result makes selectMcfRole reset
     * type 2.
     */
    public static Pair<AccountRole.PlatProfile, AccountRole.GameProfile> pickMcfPair(@NonNull List<AccountRole> roleList, final String account) {
        //找出有mcf账号的account
        List<AccountRole> temp = FPUtils.filter(roleList, new FPUtils.FilterOp<AccountRole>() {
            @Override
            public boolean filter(AccountRole scrElement) {
                return scrElement.getAccount().equals(account) && !scrElement.mcfRoleList.isEmpty();
            }
        });

        if (!temp.isEmpty()){
            return Pair.create(temp.get(0).platProfile, temp.get(0).mcfRoleList.get(0));
        }

        // 否则取其他账号中第一个有mcf角色的账号
        temp =  FPUtils.filter(roleList, new FPUtils.FilterOp<AccountRole>() {
            @Override
            public boolean filter(AccountRole scrElement) {
                return !scrElement.getAccount().equals(account) && !scrElement.mcfRoleList.isEmpty();
            }
        });
        if (!temp.isEmpty()){
            return Pair.create(temp.get(0).platProfile, temp.get(0).mcfRoleList.get(0));
        }
        return null;
    }

    /**
     * Same two-pass rule over wcfRoleList; a null result makes selectWcfRole reset type 3.
     */
    public static Pair<AccountRole.PlatProfile, AccountRole.GameProfile> pickWcfPair(@NonNull List<AccountRole> roleList, final String account) {
        //找出有wcf账号的account
        List<AccountRole> temp = FPUtils.filter(roleList, new FPUtils.FilterOp<AccountRole>() {
            @Override
            public boolean filter(AccountRole scrElement) {
                return scrElement.getAccount().equals(account) && !scrElement.wcfRoleList.isEmpty();
            }
        });

        if (!temp.isEmpty()){
            return Pair.create(temp.get(0).platProfile, temp.get(0).wcfRoleList.get(0));
        }

        temp =  FPUtils.filter(roleList, new FPUtils.FilterOp<AccountRole>() {
            @Override
            public boolean filter(AccountRole scrElement) {
                return !scrElement.getAccount().equals(account) && !scrElement.wcfRoleList.isEmpty();
            }
        });
        if (!temp.isEmpty()){
            return Pair.create(temp.get(0).platProfile, temp.get(0).wcfRoleList.get(0));
        }
        return null;
    }

    /**
     * Clears the cache and the event flag so the next loadRoles refetches and reportLoginEvent can
     * fire again; the selected roles in AuthorizeSession are not touched here.
     */
    public void reset() {
        roleList.clear();
        eventReported = false;
    }

    /**
     * Resolves the token to a cached account name, then searches that account's roles of the given
     * type. If the name differs from CFUserUtil's uuid for that type, the first role is returned.
     * Otherwise the saved area (and, for types 2 and 3, plat) picks the role. Area -1 means
     * nothing saved: the first role is taken and also stored as the selected role. Returns null
     * for an unresolved token, another type, no roles, or no role in the saved area.
     */
    public GameProfile findGameProfile(AccountToken currentAccountToken, int gameType) {
        String accountName = findAccountName(currentAccountToken, roleList);
        if (!TextUtils.isEmpty(accountName)){
            boolean shouldUseRole = !accountName.equals(CFUserUtil.getUuidByType(gameType));
            for (AccountRole role : roleList) {
                PlatProfile platProfile = role.platProfile;
                if (platProfile == null) continue;
                if (platProfile.account.equals(accountName)){
                    GameProfile profile = null;
                    switch (gameType){
                        case 1:
                            List<GameProfile> dnfGameProfiles = role.pcRoleList;
                            if (!CollectionUtils.isEmpty(dnfGameProfiles)) {
                                if (shouldUseRole) {
                                    return dnfGameProfiles.get(0);
                                }
                                // Example: saved area 5 with roles in areas 3 and 5 returns the
                                // area-5 role; with only area 3 nothing matches, and the loop goes
                                // on to the next entry.
                                int areaId = CFUserUtil.getPcAreaId();
                                if (areaId == -1) {
                                    profile = dnfGameProfiles.get(0);
                                    AuthorizeSession.getInstance().setSelectedGameRole(1, platProfile, profile);
                                    return profile;
                                }
                                for (GameProfile gameProfile : dnfGameProfiles) {
                                    if (gameProfile.getAreaId() == areaId) {
                                        return gameProfile;
                                    }
                                }
                            }
                            break;
                        case 2:
                            List<GameProfile> cfmGameProfiles = role.mcfRoleList;
                            if (!CollectionUtils.isEmpty(cfmGameProfiles)) {
                                if (shouldUseRole) {
                                    return cfmGameProfiles.get(0);
                                }
                                int areaId = CFUserUtil.getMcfAreaId();
                                int plateId = CFUserUtil.getMcfPlatId();
                                if (areaId == -1) {
                                    profile = cfmGameProfiles.get(0);
                                    AuthorizeSession.getInstance().setSelectedGameRole(2, platProfile, profile);
                                    return profile;
                                }
                                for (GameProfile gameProfile : cfmGameProfiles) {
                                    // Area and plat must both match; a role in the saved area on
                                    // another plat is skipped.
                                    if (gameProfile.getAreaId() == areaId && gameProfile.getPlatId() == plateId) {
                                        return gameProfile;
                                    }
                                }
                            }
                            break;
                        case 3:
                            List<GameProfile> wcpGameProfiles = role.wcfRoleList;
                            if (!CollectionUtils.isEmpty(wcpGameProfiles)) {
                                if (shouldUseRole) {
                                    return wcpGameProfiles.get(0);
                                }
                                int areaId = CFUserUtil.getWcfAreaId();
                                int plateId = CFUserUtil.getWcfPlatId();
                                if (areaId == -1) {
                                    profile = wcpGameProfiles.get(0);
                                    AuthorizeSession.getInstance().setSelectedGameRole(3, platProfile, profile);
                                    return profile;
                                }
                                for (GameProfile gameProfile : wcpGameProfiles) {
                                    if (gameProfile.getAreaId() == areaId && gameProfile.getPlatId() == plateId) {
                                        return gameProfile;
                                    }
                                }
                            }
                            break;

                    }

                }
            }
        }

        return null;
    }

    /**
     * A QQ token is matched by comparing its parsed account with each profile's uin. A WeChat
     * token is matched against a non-empty openId. Other token types, a null token or no match
     * give an empty string, which the callers treat as not found.
     */
    private static String findAccountName(AccountToken accountToken, List<AccountRole> roleList) {
        if (accountToken != null) {
            for (AccountRole role : roleList) {
                PlatProfile platProfile = role.platProfile;
                if (platProfile == null) continue;
                if (accountToken.accountType == AccountType.AccountType_QQ.getValue()){
                    if (platProfile.uin == NumberUtils.parseLongSafe(accountToken.account)){
                        return platProfile.account;
                    }
                }else if (accountToken.accountType == AccountType.AccountType_WeChat.getValue()){
                    if (!TextUtils.isEmpty(platProfile.openId) && platProfile.openId.equals(accountToken.account)){
                        return platProfile.account;
                    }
                }
            }
        }
        return "";
    }

    /**
     * True only when the token maps to a cached account whose name equals CFUserUtil's current
     * account; an unresolved token gives false.
     */
    public boolean isCurrentAccount(AccountToken accountToken) {
        String accountName = findAccountName(accountToken, roleList);
        if (!TextUtils.isEmpty(accountName)) {
            return accountName.equals(CFUserUtil.getCurrentAccount());
        }
        return false;
    }

    /**
     * Linear search of the cache where the first match wins; null when no entry matches or the
     * cache is empty.
     */
    public PlatProfile getPlatProfile(String curAccount) {
        for (AccountRole role : roleList) {
            if (role.getAccount().equals(curAccount)) {
                return role.platProfile;
            }
        }
        return null;
    }
}
