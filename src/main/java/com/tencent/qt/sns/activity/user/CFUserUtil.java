/*
 * Static helpers that tie a logged-in account to its chosen game area and role. Area ids map to
 * fixed display names. loadGameAreas fetches an account's areas, picks the one stored in the
 * "GameArea" preferences (or else the first one, which it then stores), and reports the pick once
 * per distinct list size. selectRoleProfiles marks one game profile as selected across all
 * accounts for a zone and can record it on AuthorizeSession. The zone getters read that record
 * back, falling back to the session id, -1, 0 or an empty string when nothing is recorded.
 * Per-session flags and login area and platform choices live in PoolHelper under keys suffixed
 * with the session id.
 */
package com.tencent.qt.sns.activity.user;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.util.Pair;
import android.text.TextUtils;
import android.util.SparseArray;

import com.tencent.common.log.TLog;
import com.tencent.qt.sns.datacenter.ex.loader.GameAreaLoadManager;
import com.tencent.qt.sns.db.card.GameAreaEx;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qt.sns.utils.PoolHelper;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qt.sns.zone.protocol.AccountGroupManager;
import com.tencent.qtcf.step.CFContext;

import java.util.List;

public class CFUserUtil {

    /**
     * Lookup table from area id to display name, filled once in the static block below; ids absent
     * from it fall through to the default in getAreaName.
     */
    private static SparseArray<String> areaNames = null;
    static {
        areaNames = new SparseArray<String>();
        areaNames.put(332, "重庆一区");
        areaNames.put(330, "陕西一区");
        areaNames.put(333, "四川一区");
        areaNames.put(348, "云南一区");
        areaNames.put(356, "四川二区");
        areaNames.put(338, "广东三区");
        areaNames.put(339, "广东四区");
        areaNames.put(340, "湖南二区");
        areaNames.put(342, "南方大区");
        areaNames.put(328, "湖北一区");
        areaNames.put(318, "广东一区");
        areaNames.put(352, "江西一区");
        areaNames.put(353, "广西一区");
        areaNames.put(327, "广东二区");
        areaNames.put(329, "湖北二区");
        areaNames.put(341, "湖南一区");
        areaNames.put(324, "福建一区");
        areaNames.put(358, "山东二区");
        areaNames.put(319, "北京一区");
        areaNames.put(334, "北京三区");
        areaNames.put(350, "黑龙江一区");
        areaNames.put(351, "吉林一区");
        areaNames.put(345, "河南一区");
        areaNames.put(359, "河南二区");
        areaNames.put(335, "北京四区");
        areaNames.put(355, "河北一区");
        areaNames.put(346, "山东一区");
        areaNames.put(354, "山西一区");
        areaNames.put(320, "上海一区");
        areaNames.put(325, "浙江一区");
        areaNames.put(357, "江苏二区");
        areaNames.put(326, "上海二区");
        areaNames.put(344, "江苏一区");
        areaNames.put(349, "浙江二区");
        areaNames.put(347, "安徽一区");
        areaNames.put(360, "移动专区");
        areaNames.put(361, "教育网专区");
        areaNames.put(322, "辽宁一区");
        areaNames.put(343, "北方大区");
        areaNames.put(321, "北京二区");
        areaNames.put(323, "辽宁二区");
        areaNames.put(336, "辽宁三区");
        areaNames.put(450, "体验一区");
        areaNames.put(451, "体验二区");
        areaNames.put(452, "体验三区");
    }

    /**
     * Returns the table's name for areaId, or the default string when the id has no entry; e.g.
     * 332 resolves from the table while 999 gets the default.
     */
    public static String getAreaName(int areaId) {
        return areaNames.get(areaId, "未知");
    }

    /**
     * 判断列表中是否缺失某个账号
     *
     * @param account
     * @param roleList
     * @return true表示缺失
     */
    public static boolean isAccountMissing(String account, List<AccountRole> roleList) {
        // Stays false for a null list or an empty account, so that case is never reported as
        // missing. Otherwise it starts true and is cleared only when some non-null role has an
        // equal account, so an empty list with a non-empty account yields true.
        boolean missing = false;
        if(roleList != null && !TextUtils.isEmpty(account)){
            missing = true;
            for (AccountRole role : roleList) {
                if(role != null && account.equals(role.getAccount())){
                    missing = false;
                    break;
                }
            }
        }
        return missing;
    }

    /**
     * 获取游戏区
     * @param accountName
     * @param callback
     */
    public static void loadGameAreas(final String accountName, final CommonCallback<GameAreaEx> callback) {
        try {
            new GameAreaLoadManager(accountName).loadAreas(new GameAreaLoadManager.LoaderCallback() {
                // Starts at -1 so the first result, even an empty one with count 0, differs and is
                // passed on; later results with an equal count are dropped.
                private int lastAreaCount = -1; // 记录上一次areaCount数, 防止多次返回相同数据

                @Override
                public void onLoading(boolean state) {

                }

                @Override
                public void onResult(boolean ret, List<GameAreaEx> models) {
                    GameAreaEx selectArea = null;
                    boolean isSuccess = false;
                    int areaCount = 0;
                    // A null or empty list leaves selectArea null, isSuccess false and areaCount
                    // 0, and nothing is stored.
                    if (models != null && models.size() > 0) {
                        areaCount = models.size();
                        // Prefers the area id previously stored for this account, with -1 as the
                        // default when none is stored.
                        int selectAreaId = CFUserUtil.getSavedAreaId(accountName, -1);
                        for (GameAreaEx area : models) {
                            if (area.areaId == selectAreaId) {
                                selectArea = area;
                                break;
                            }
                        }
                        // No stored id matched, so the first area becomes the choice and is
                        // written back; later results then find it by id.
                        if (selectArea == null) {
                            selectArea = models.get(0);
                            CFUserUtil.saveSelectedArea(accountName, selectArea);
                        }
                        isSuccess = true;
                    }
                    // Only a change in list size reaches the caller: results of 5, 5, then 6 areas
                    // give two callbacks. A repeat with the same size but different contents is
                    // also suppressed.
                    if(callback != null && lastAreaCount != areaCount){
                        lastAreaCount = areaCount;
                        callback.onResult(isSuccess, selectArea);
                        TLog.info("CFUserUtil", String.format("[requestInitGameAreaData] [onResult] isSuccess=%s, selectArea=%s, areaCount=%s", isSuccess, selectArea, lastAreaCount));
                    }
                }

                @Override
                public void onTimeout() {

                }
            });
            // Role loading is triggered once loadAreas returns; both calls share the try, so an
            // exception from either is only printed and the callback may never run.
            AccountGroupManager.getInstance().loadRoles();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 判断登录界面选择的游戏区的信息是否和之前不同
     * @param account
     * @param profile
     */
    public static boolean isRoleGameInfoChanged(String account, AccountRole.GameProfile profile) {
        // Reads the recorded uuid and area for the current zone. For zones other than 1 and 2,
        // uuid stays empty and the method reports no change.
        boolean hasChange = false;
        int areaId = -1;
        String uuid = "";
        if (ZoneManager.getInstance().getCurrentZone() == 2) {
            uuid = getMcfUuid();
            areaId = CFUserUtil.getMcfAreaId();
        } else if (ZoneManager.getInstance().getCurrentZone() == 1) {
            uuid = getPcUuid();
            areaId = CFUserUtil.getPcAreaId();
        }
        // A change is the recorded uuid differing from account, or, for the same account, the
        // profile's area differing. A null profile with a matching uuid counts as unchanged.
        if (!TextUtils.isEmpty(uuid)) {
            if(!uuid.equals(account)) {
                hasChange = true;
            }else if (profile != null) {
                if (profile.getAreaId() != areaId) {
                    hasChange = true;
                }
                // 区类型为2时还需比较平台ID
                if (ZoneManager.getInstance().getCurrentZone() == 2) {
                    if(profile.getPlatId() != CFUserUtil.getMcfPlatId()) {
                        hasChange = true;
                    }
                }
            }
        }
        TLog.debug("CFUserUtil", String.format("[isRoleGameInfoChanged] hasChange=%s, account=%s, areaId=%s", hasChange, uuid, areaId));
        return hasChange;
    }

    /**
     * Walks every account for the given zone (1, 2 or 3). Under the matching account it marks as
     * selected each profile whose area id (plus platId for zones 2 and 3) matches, and it clears
     * all other selections. Returns null for an empty account; otherwise it returns a pair that
     * holds nulls when nothing matched. If several profiles match, all of them stay marked and the
     * last one ends up in the pair.
     */
    public static Pair<AccountRole.PlatProfile, AccountRole.GameProfile> selectRoleProfiles(String account, int areaId, int platId,
                                                                                            int zoneId, List<AccountRole> roleList, boolean saveHistory) {
        if (TextUtils.isEmpty(account)) {
            return null;
        }

        AccountRole.PlatProfile selPlatProfile = null;
        AccountRole.GameProfile selGameProfile = null;
        for (AccountRole role : roleList) {
            if (account.equals(role.getAccount())) {
                if (zoneId == 1 && role.pcRoleList != null) {
                    for (AccountRole.GameProfile gameProfile : role.pcRoleList) {
                        if (gameProfile.getAreaId() == areaId) {
                            selPlatProfile = role.platProfile;
                            selGameProfile = gameProfile;
                            selGameProfile.setSelected(true);
                            // The login choice is stored only when this account is the session's
                            // own, under keys built from that session id.
                            if(role.getAccount().equals(AuthorizeSession.getInstance().getSessionId()))
                                CFUserUtil.saveLoginPcArea(areaId);
                        } else {
                            gameProfile.setSelected(false);
                        }
                    }
                } else if (zoneId == 2 && role.mcfRoleList != null) {
                    for (AccountRole.GameProfile gameProfile : role.mcfRoleList) {
                        if (gameProfile.getAreaId() == areaId && gameProfile.getPlatId() == platId) {
                            selPlatProfile = role.platProfile;
                            selGameProfile = gameProfile;
                            selGameProfile.setSelected(true);
                            if(role.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                                CFUserUtil.saveLoginMcfArea(areaId);
                                CFUserUtil.saveLoginMcfPlat(platId);
                            }
                        } else {
                            gameProfile.setSelected(false);
                        }
                    }
                } else if (zoneId == 3 && role.wcfRoleList != null){
                    for (AccountRole.GameProfile gameProfile : role.wcfRoleList) {
                        if (gameProfile.getAreaId() == areaId && gameProfile.getPlatId() == platId) {
                            selPlatProfile = role.platProfile;
                            selGameProfile = gameProfile;
                            selGameProfile.setSelected(true);
                            if(role.getAccount().equals(AuthorizeSession.getInstance().getSessionId())) {
                                CFUserUtil.saveLoginWcfArea(areaId);
                                CFUserUtil.saveLoginWcfPlat(platId);
                            }
                        } else {
                            gameProfile.setSelected(false);
                        }
                    }
                }
            } else {
                // 将其他所有账号下的角色的选择取消
                if (zoneId == 1 && role.pcRoleList != null) {
                    for (AccountRole.GameProfile gameProfile : role.pcRoleList) {
                        gameProfile.setSelected(false);
                    }
                } else if (zoneId == 2 && role.mcfRoleList != null) {
                    for (AccountRole.GameProfile gameProfile : role.mcfRoleList) {
                        gameProfile.setSelected(false);
                    }
                } else if (zoneId == 3 && role.wcfRoleList != null){
                    for (AccountRole.GameProfile gameProfile : role.wcfRoleList) {
                        gameProfile.setSelected(false);
                    }
                }
            }
        }

        // Recording on AuthorizeSession needs saveHistory and a full match; the zone getters below
        // read that record.
        if (saveHistory && selPlatProfile != null && selGameProfile != null) {
            AuthorizeSession.getInstance().setSelectedGameRole(zoneId, selPlatProfile, selGameProfile);
        }

        return Pair.create(selPlatProfile, selGameProfile);
    }

    /**
     * Stores the area's id and nickname under the account; area must not be null because its
     * fields are read directly.
     */
    public static void saveSelectedArea(String accountId, GameAreaEx area) {
        saveGameArea(accountId, area.areaId, area.nickName);
    }

    public static void saveGameArea(String accountId, int areaId, String nickName) {
        // Keys carry the account id, so each account keeps its own area
        // and nickname. apply() writes asynchronously.
        SharedPreferences sp = CFContext.getContext().getSharedPreferences("GameArea", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        // The id is stored as a long, so getSavedAreaId reads it with getLong and narrows it back
        // to int.
        editor.putLong("GameAreaId-" + accountId, areaId);
        editor.putString("GameUserName-" + accountId, nickName);
        editor.apply();
    }

    public static int getSavedAreaId(String accountId, int defaultValue) {
        SharedPreferences sp = CFContext.getContext().getSharedPreferences("GameArea", Context.MODE_PRIVATE);
        try {
            // Reading with getLong matches the putLong in saveGameArea; a value of another type
            // under this key throws, and the exception is logged before defaultValue is returned.
            return (int) sp.getLong("GameAreaId-" + accountId, defaultValue);
        }catch (Exception e){
            TLog.printStackTrace(e);
        }
        return defaultValue;
    }

    public static String getSavedUserName(String accountId, String defaultValue) {
        SharedPreferences sp = CFContext.getContext().getSharedPreferences("GameArea", Context.MODE_PRIVATE);
        try {
            // Returns the nickname written by saveGameArea, or defaultValue when none is stored or
            // reading fails.
            return sp.getString("GameUserName-" + accountId, defaultValue);
        }catch (Exception e){
        }
        return defaultValue;
    }

    /**
     * Uses the uuid of the role recorded for zone 1; without one it falls back to the session id.
     */
    public static String getPcUuid() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(1);
        return selectedRole != null ? selectedRole.getUuid() : AuthorizeSession.getInstance().getSessionId();
    }

    /**
     * Area id of the zone 1 recorded role, or -1 when no role or profile is recorded;
     * isRoleGameInfoChanged compares profiles against this value.
     */
    public static int getPcAreaId() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(1);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getAreaId();
            }
        }
        return -1;
    }

    /**
     * Empty string when no zone 1 role or profile is recorded.
     */
    public static String getPcAreaName() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(1);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getAreaName();
            }
        }
        return "";
    }

    /**
     * Zone 2 counterpart of getPcUuid, read by isRoleGameInfoChanged when the current zone is 2.
     */
    public static String getMcfUuid() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
        return selectedRole != null ? selectedRole.getUuid() : AuthorizeSession.getInstance().getSessionId();
    }

    public static int getMcfAreaId() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getAreaId();
            }
        }
        return -1;
    }

    /**
     * Returns 0, not -1, when nothing is recorded, the same platform default that getPlatIdByType
     * uses for other zones.
     */
    public static int getMcfPlatId() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getPlatId();
            }
        }
        return 0;
    }

    public static String getMcfAreaName() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getAreaName();
            }
        }
        return "";
    }

    /**
     * Role nickname from the zone 2 recorded profile, or an empty string when none is recorded.
     */
    public static String getMcfRoleNickName() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(2);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getRoleNickName();
            }
        }
        return "";
    }

    /**
     * Zone 3 counterpart of getPcUuid, with the same session id fallback.
     */
    public static String getWcfUuid() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(3);
        return selectedRole != null ? selectedRole.getUuid() : AuthorizeSession.getInstance().getSessionId();
    }

    public static int getWcfAreaId() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(3);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getAreaId();
            }
        }
        return -1;
    }

    /**
     * Zone 3 platform id, 0 when no role or profile is recorded.
     */
    public static int getWcfPlatId() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(3);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getPlatId();
            }
        }
        return 0;
    }

    public static String getWcfAreaName() {
        GameRole selectedRole = AuthorizeSession.getInstance().getSelectedGameRole(3);
        if (selectedRole != null) {
            AccountRole.GameProfile profile = selectedRole.getGameProfile();
            if (profile != null) {
                return profile.getAreaName();
            }
        }
        return "";
    }


    /**
     * Dispatches on zone id to the matching getter; any other zone returns the session id
     * directly, the same fallback those getters use.
     */
    public static String getUuidByType(int zoneId) {
        if (zoneId == 1) {
            return getPcUuid();
        } else if (zoneId == 2) {
            return getMcfUuid();
        } else if (zoneId == 3) {
            return getWcfUuid();
        }
        return AuthorizeSession.getInstance().getSessionId();
    }

    /**
     * Unknown zones give -1, the same value the getters return when no role is recorded.
     */
    public static int getAreaIdByType(int zoneId) {
        if (zoneId == 1) {
            return getPcAreaId();
        } else if (zoneId == 2) {
            return getMcfAreaId();
        } else if (zoneId == 3) {
            return getWcfAreaId();
        }
        return -1;
    }

    public static String getAreaNameByType(int zoneId){
        if (zoneId == 1) {
            return getPcAreaName();
        } else if (zoneId == 2) {
            return getMcfAreaName();
        } else if (zoneId == 3) {
            return getWcfAreaName();
        }
        return "";
    }


    /**
     * Zone 1 has no platform getter, so it returns 0 like any unknown zone.
     */
    public static int getPlatIdByType(int zoneId){
        if(zoneId == 2){
            return getMcfPlatId();
        }else if(zoneId == 3){
            return getWcfPlatId();
        }
        return 0;
    }


    /**
     * Prefers the account on the selected platform profile when it is non-empty, otherwise the
     * session id.
     */
    public static String getCurrentAccount(){
        if(AuthorizeSession.getInstance().getSelectedPlatProfile() != null
                && !TextUtils.isEmpty(AuthorizeSession.getInstance().getSelectedPlatProfile().account)){
            return AuthorizeSession.getInstance().getSelectedPlatProfile().account;
        }
        return AuthorizeSession.getInstance().getSessionId();
    }


    /**
     * 标志有PC角色
     */
    public static void markHasPcRole() {
        // The flag is keyed by session id, so each logged-in account keeps its own value, and
        // hasPcRole reads the same key.
        PoolHelper.put("has_PC_role_for_" + AuthorizeSession.getInstance().getSessionId(), true);
    }

    public static boolean hasPcRole() {
        // Reads the key written by markHasPcRole for the current session; after a session change
        // it reads a different key.
        return PoolHelper.getBoolean("has_PC_role_for_" + AuthorizeSession.getInstance().getSessionId());
    }


    /**
     * 保存登录界面该账号选择的游戏小区
     * @param areaId
     */
    public static void saveLoginPcArea(int areaId){
        // Called from selectRoleProfiles when the session's own account picks a zone 1 area;
        // getLoginPcArea reads it back for the same session.
        PoolHelper.put("login_account_select_pc_area_" + AuthorizeSession.getInstance().getSessionId(), areaId);
    }

    public static int getLoginPcArea(){
        return PoolHelper.getInt("login_account_select_pc_area_" + AuthorizeSession.getInstance().getSessionId());
    }

    /**
     * selectRoleProfiles writes the zone 2 area and platform together, so getLoginMcfArea and
     * getLoginMcfPlat describe one choice.
     */
    public static void saveLoginMcfArea(int areaId){
        PoolHelper.put("login_account_select_mcf_area_" + AuthorizeSession.getInstance().getSessionId(), areaId);
    }

    public static void saveLoginMcfPlat(int platId){
        PoolHelper.put("login_account_select_mcf_plat_" + AuthorizeSession.getInstance().getSessionId(), platId);
    }

    public static int getLoginMcfArea(){
        return PoolHelper.getInt("login_account_select_mcf_area_" + AuthorizeSession.getInstance().getSessionId());
    }

    public static int getLoginMcfPlat(){
        return PoolHelper.getInt("login_account_select_mcf_plat_" + AuthorizeSession.getInstance().getSessionId());
    }

    /**
     * Zone 3 keys follow the same per-session scheme as zone 2 and are likewise written as an area
     * and platform pair.
     */
    public static void saveLoginWcfArea(int areaId){
        PoolHelper.put("login_account_select_wcf_area_" + AuthorizeSession.getInstance().getSessionId(), areaId);
    }

    public static void saveLoginWcfPlat(int platId){
        PoolHelper.put("login_account_select_wcf_plat_" + AuthorizeSession.getInstance().getSessionId(), platId);
    }

    public static int getLoginWcfArea(){
        return PoolHelper.getInt("login_account_select_wcf_area_" + AuthorizeSession.getInstance().getSessionId());
    }

    public static int getLoginWcfPlat(){
        return PoolHelper.getInt("login_account_select_wcf_plat_" + AuthorizeSession.getInstance().getSessionId());
    }
}
