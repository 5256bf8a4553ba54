/*
 * Reads the avatar URL, nickname and rank level from a GameRole's game profile. It returns an
 * empty string instead of failing when the role or its profile is null; otherwise the profile's
 * value is passed back unchanged.
 */
package com.tencent.qt.sns.utils;

import android.support.annotation.NonNull;

import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.GameRole;

/**
 * 用于封装对GameRole的常用操作/获取
 *
 */
public class GameRoleUtil {
    @NonNull
    public static String getRoleAvatarUrl(GameRole role) {
        if (role == null) {
            return "";
        }

        AccountRole.GameProfile gameProfile = role.getGameProfile();
        if (gameProfile == null) {
            return "";
        }

        // The HD square rank picture serves as the role's avatar.
        return gameProfile.getRankHDSquarePicUrl();
    }

    @NonNull
    public static String getRoleNickName(GameRole role) {
        if (role == null) {
            return "";
        }
        AccountRole.GameProfile gameProfile = role.getGameProfile();
        if (gameProfile == null) {
            return "";
        }

        return gameProfile.getRoleNickName();
    }

    @NonNull
    public static String getRoleLevel(GameRole role) {
        if (role == null) {
            return "";
        }
        AccountRole.GameProfile gameProfile = role.getGameProfile();
        if (gameProfile == null) {
            return "";
        }

        return gameProfile.getRankLevel();
    }
}
