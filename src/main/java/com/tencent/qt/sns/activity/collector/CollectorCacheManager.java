/*
 * Caches per-user collector data in a private SharedPreferences file named
 * "CollectorCacheManager". The main badge and the extended user info are stored as Gson JSON, and
 * the two counters are stored as decimal strings. Each key embeds the user context's string form,
 * so entries are kept apart only as far as those strings differ. Save methods skip null input and
 * write through apply. Load methods return null, 0 or a new UserExtendInfo when the input is null,
 * the key is missing or empty, or reading throws. Every method prints and swallows its exceptions.
 */
package com.tencent.qt.sns.activity.collector;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.google.gson.reflect.TypeToken;
import com.tencent.common.base.BaseApp;
import com.tencent.common.httpprotocol.GsonParser;
import com.tencent.common.util.NumUtil;
import com.tencent.qt.sns.activity.collector.pojo.Badge;
import com.tencent.qt.sns.db.user.UserExtendInfo;

/**
 * 缓存管理类
 *
 */
public class CollectorCacheManager {
    /**
     * 保存主称号
     *
     * @param userMobileZoneContext         玩家信息
     * @param mainBadge                     主称号
     */
    public static void saveMainBadge(UserMobileZoneContext userMobileZoneContext, Badge mainBadge) {
        // With either argument null nothing is written, and any previously cached badge stays.
        if (userMobileZoneContext == null || mainBadge == null) {
            return;
        }

        try {
            // The anonymous TypeToken subclass captures the Badge type for the parser.
            String json = new GsonParser<>(new TypeToken<Badge>() {}.getType()).toJson(mainBadge);
            // Empty JSON is skipped, so it never overwrites a stored badge.
            if (!TextUtils.isEmpty(json)) {
                final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(mainBadgeKey(userMobileZoneContext), json);
                // apply updates the in-memory map at once and writes to disk in the background, so
                // a later load in this process sees the new value.
                editor.apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取主称号
     *
     * @param userMobileZoneContext         玩家信息
     */
    public static Badge loadMainBadge(UserMobileZoneContext userMobileZoneContext) {
        if (userMobileZoneContext == null) {
            return null;
        }
        try {
            final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
            // The default is null, so a missing key falls through to the final return null.
            final String json = sharedPreferences.getString(mainBadgeKey(userMobileZoneContext), null);
            if (!TextUtils.isEmpty(json)) {
                return (Badge) new GsonParser<>(new TypeToken<Badge>() {}.getType()).parse(json);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    private static String mainBadgeKey(@NonNull UserMobileZoneContext userMobileZoneContext) {
        // If the context's string form is "X", the key is "main_badge_for_user(X)". Two contexts
        // with the same string form share one entry.
        return String.format("main_badge_for_user(%s)", userMobileZoneContext);
    }

    /**
     * 保存收藏点个数
     *
     * @param userMobileZoneContext         玩家信息
     * @param collectPointNum               收藏点个数
     */
    public static void saveCollectPointNum(UserMobileZoneContext userMobileZoneContext, int collectPointNum) {
        if (userMobileZoneContext == null) {
            return;
        }

        try {
            final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Stored as a string, for example 12 becomes "12", and the load side parses it back.
            editor.putString(collectPointNumKey(userMobileZoneContext), String.valueOf(collectPointNum));
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取收藏点个数
     *
     * @param userMobileZoneContext         玩家信息
     */
    public static int loadCollectPointNum(UserMobileZoneContext userMobileZoneContext) {
        if (userMobileZoneContext == null) {
            return 0;
        }
        try {
            final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
            final String value = sharedPreferences.getString(collectPointNumKey(userMobileZoneContext), null);
            if (!TextUtils.isEmpty(value)) {
                // Passes 0 as the fallback to the number parser.
                return NumUtil.toIntOrDefault(value, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A null context, a missing or empty value, and an exception all yield 0, the same as a
        // stored 0, so callers cannot tell them apart.
        return 0;
    }

    private static String collectPointNumKey(@NonNull UserMobileZoneContext userMobileZoneContext) {
        return String.format("collect_point_num_for_user(%s)", userMobileZoneContext);
    }

    /**
     * 保存收藏个数
     *
     * @param userMobileZoneContext         玩家信息
     * @param collectNum                    收藏个数
     */
    public static void saveCollectNum(UserMobileZoneContext userMobileZoneContext, int collectNum) {
        if (userMobileZoneContext == null) {
            return;
        }

        try {
            final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
            final SharedPreferences.Editor editor = sharedPreferences.edit();
            // Uses the same storage scheme as the collect point count, but under its own key.
            editor.putString(collectNumKey(userMobileZoneContext), String.valueOf(collectNum));
            editor.apply();
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取收藏个数
     *
     * @param userMobileZoneContext         玩家信息
     */
    public static int loadCollectNum(UserMobileZoneContext userMobileZoneContext) {
        if (userMobileZoneContext == null) {
            return 0;
        }
        try {
            final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
            final String value = sharedPreferences.getString(collectNumKey(userMobileZoneContext), null);
            if (!TextUtils.isEmpty(value)) {
                return NumUtil.toIntOrDefault(value, 0);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return 0;
    }

    /**
     * Same key pattern as the other entries, with the prefix collect_num_for_user.
     */
    private static String collectNumKey(@NonNull UserMobileZoneContext userMobileZoneContext) {
        return String.format("collect_num_for_user(%s)", userMobileZoneContext);
    }

    private static String userExtendInfoKey(@NonNull UserMobileZoneContext userMobileZoneContext) {
        return String.format("user_extend_info_for_user(%s)", userMobileZoneContext);
    }

    /**
     * 保存用户的扩展属性
     *
     * @param userContext                   玩家信息
     * @param userExtendInfo                扩展属性
     */
    public static void saveUserExtendInfo(UserMobileZoneContext userContext, UserExtendInfo userExtendInfo) {
        if (userContext == null || userExtendInfo == null) {
            return;
        }

        try {
            // Serialized the same way as the main badge, with the type captured by the TypeToken.
            String json = new GsonParser<>(new TypeToken<UserExtendInfo>() {}.getType()).toJson(userExtendInfo);
            if (!TextUtils.isEmpty(json)) {
                final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
                final SharedPreferences.Editor editor = sharedPreferences.edit();
                editor.putString(userExtendInfoKey(userContext), json);
                editor.apply();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * 读取用户的扩展属性
     *
     * @param userContext                   玩家信息
     */
    @NonNull
    public static UserExtendInfo loadUserExtendInfo(UserMobileZoneContext userContext) {
        // Never returns null; a null context gets a fresh default instance.
        if (userContext == null) {
            return new UserExtendInfo();
        }

        UserExtendInfo userExtendInfo = null;
        try {
            final SharedPreferences sharedPreferences = BaseApp.getInstance().getSharedPreferences("CollectorCacheManager", Context.MODE_PRIVATE);
            final String value = sharedPreferences.getString(userExtendInfoKey(userContext), null);
            if (!TextUtils.isEmpty(value)) {
                userExtendInfo = (UserExtendInfo) new GsonParser<>(new TypeToken<UserExtendInfo>() {}.getType()).parse(value);
                if (userExtendInfo != null) {
                    // When the cached info has no openId, it is filled from the context, and
                    // platId is overwritten only in that case. The filled values are returned but
                    // not written back to the preferences.
                    if (TextUtils.isEmpty(userExtendInfo.openId)) {
                        userExtendInfo.openId = userContext.gameOpenId;
                        userExtendInfo.platId = userContext.platId;
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        // A missing value, a parse that yields null, or an exception all give a new default
        // instance.
        return userExtendInfo != null ? userExtendInfo : new UserExtendInfo();
    }
}
