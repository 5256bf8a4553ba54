/*
 * Serializable pair of a required platform profile and an optional game profile that describes one
 * account's role in one game type. Getters read through to the two profiles and fall back to fixed
 * defaults when the game profile is null: -1 for game type and plat id, 0 for area id, and empty
 * strings for the open ids. build and buildEx turn the pair into zone context objects, and
 * isSameRole compares two roles by a key that depends on the game type.
 */
package com.tencent.qt.sns.zone;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;

import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContextEx;

import java.io.Serializable;

public class GameRole implements Serializable{
    /**
     * Kept fixed so serialized instances still deserialize as long as the fields stay compatible.
     */
    private static final long serialVersionUID = 1404566847340562660L;
    @NonNull
    private final AccountRole.PlatProfile platProfile;
    @Nullable
    private final AccountRole.GameProfile gameProfile;

    public GameRole(@NonNull AccountRole.PlatProfile platProfile, @Nullable AccountRole.GameProfile gameProfile) {
        this.platProfile = platProfile;
        this.gameProfile = gameProfile;
    }

    @NonNull
    public String getUuid() {
        return platProfile.account;
    }

    public long getUin() {
        return platProfile.uin;
    }

    public int getAccountType() {
        return platProfile.accountType;
    }

    /**
     * -1 matches none of the GameType values 1 to 3, so isSameRole returns false for any role
     * without a game profile, even against an equal one.
     */
    public int getGameType() {
        return gameProfile != null ? gameProfile.getGameType(): -1;
    }

    /**
     * isSameRole calls equals on this result, so it relies on nullToEmpty never returning null
     * here.
     */
    @NonNull
    public String getGameOpenId() {
        return StringUtil.nullToEmpty(platProfile.openId);
    }

    @NonNull
    public String getCFWGameOpenId() {
        return StringUtil.nullToEmpty(platProfile.cfwOpenId);
    }

    public int getAreaId() {
        return gameProfile != null ? gameProfile.getAreaId(): 0;
    }

    public int getPlatId() {
        return gameProfile != null ? gameProfile.getPlatId(): -1;
    }

    @NonNull
    public AccountRole.PlatProfile getPlatProfile() {
        return platProfile;
    }

    @Nullable
    public AccountRole.GameProfile getGameProfile() {
        return gameProfile;
    }

    @Override
    public String toString() {
        return "GameRole{" +
                "\nplatProfile=" + platProfile +
                "\n, gameProfile=" + gameProfile +
                '}';
    }

    /**
     * Unlike getGameOpenId, the open id is passed as is and may be null; the area and plat
     * defaults match getAreaId and getPlatId.
     */
    public UserMobileZoneContext  build() {
        String uuid = platProfile.account;
        String openId = platProfile.openId;
        int areaId = gameProfile != null ? gameProfile.getAreaId(): 0;
        int platId = gameProfile != null ? gameProfile.getPlatId(): -1;
        return new UserMobileZoneContext(uuid, openId, areaId, platId);
    }

    /**
     * Starts from build() and adds display fields, each falling back to an empty string or level 0
     * when gameProfile is null.
     */
    public UserMobileZoneContextEx  buildEx() {
        UserMobileZoneContext zoneContext = build();
        return UserMobileZoneContextEx.newBuilder(zoneContext)
                .setRoleNickName(gameProfile != null ? gameProfile.getRoleNickName() : "")
                .setAreaName(gameProfile != null ? gameProfile.getAreaName() : "")
                .setHeadUrl(gameProfile != null ? gameProfile.getHeadUrl() : "")
                .setLevel(gameProfile != null ? gameProfile.getLevel() : 0)
                .setRankName(gameProfile != null ? gameProfile.getRankName() : "")
                .setRoleId(gameProfile != null ? gameProfile.getRoleId() : "")
                .build();
    }

    /**
     * 区分游戏角色
     * 端游: uuid+areaid  ; 手游: openId+platId+areaId
     */
    public boolean isSameRole(GameRole role) {
        // Web-client roles compare the cfw open id with area and plat; a null argument, different
        // game types, or a type outside the three values all give false.
        if(role != null && this.getGameType() == role.getGameType()) {
            if(getGameType() == GameType.GT_CF_PC.getValue()) {
                if(!getUuid().equals(role.getUuid())||getAreaId()!=role.getAreaId()) {
                    return false;
                }
                return true;
            } else if (getGameType() == GameType.GT_CF_MOBILE.getValue()) {
                if(!getGameOpenId().equals(role.getGameOpenId())||getAreaId()!=role.getAreaId()||getPlatId()!=role.getPlatId()) {
                    return false;
                }
                return true;
            } else if (getGameType() == GameType.GT_CF_WEB.getValue()) {
                if(!getCFWGameOpenId().equals(role.getCFWGameOpenId())||getAreaId()!=role.getAreaId()||getPlatId()!=role.getPlatId()) {
                    return false;
                }
                return true;
            }
        }
        return false;
    }
}
