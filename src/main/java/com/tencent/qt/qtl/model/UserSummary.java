/*
 * Carries a user's profile fields and builds avatar URLs from them. Identity rests on uuid alone:
 * equals and hashCode ignore every other field, and setData refreshes mutable profile fields from
 * another summary without touching uuid. The avatar comes either from an SNS header URL, which
 * gets a size path segment and a timestamp query, or from a game icon built from logo_id;
 * getHeaderUrl picks between them by a config switch.
 */
package com.tencent.qt.qtl.model;

import android.support.annotation.NonNull;
import android.text.TextUtils;

import com.tencent.common.config.AppConfig;
import com.tencent.qt.base.EnvVariable;
import com.tencent.qt.qtl.activity.info.comment.SerializableMedalInfo;

import java.io.Serializable;
import java.util.List;

public class UserSummary implements Serializable {
    private static final long serialVersionUID = 8497459087661689706L;
    /**
     * Shared placeholder whose uuid is the literal text EMPTY; since equality is by uuid, any
     * summary with that uuid equals it.
     */
    public static final UserSummary EMPTY = new UserSummary("EMPTY");

    public final String uuid;
    public int region;
    public String name;

    /**
     * true - male, false - female. if null or true, think it is male.
     */
    public Boolean genderMan;
    public int age;
    public String gameNick;
    public String tier;
    public String signature;

    public int logo_id;
    public int logo_timestamp;
    private String snsHeaderUrl;

    public List<Integer> subscribledClubs;

    public List<SerializableMedalInfo> medals;

    public int authorVStyle;

    public int community_level;

    public String vAuthorityDesc;

    public String vAuthorityType;

    public boolean vAuthority;

    public int anchor_id;

    public UserSummary(String uuid) {
        this.uuid = uuid;
    }

    @NonNull
    public String getId() {
        // Maps a null uuid to the empty string so callers can use the result without a null check.
        return null == uuid ? "" : uuid;
    }

    public void setSnsHeaderUrl(String snsHeaderUrl) {
        this.snsHeaderUrl = snsHeaderUrl;
    }

    /**
     * Copies only these profile fields; authorVStyle, community_level, the vAuthority fields and
     * anchor_id keep their current values, and both lists are shared by reference with the source.
     */
    public void setData(UserSummary summary) {
        this.region = summary.region;
        this.name = summary.name;
        this.genderMan = summary.genderMan;
        this.logo_id = summary.logo_id;
        this.logo_timestamp = summary.logo_timestamp;
        this.snsHeaderUrl = summary.snsHeaderUrl;
        this.tier = summary.tier;
        this.age = summary.age;
        this.gameNick = summary.gameNick;
        this.signature = summary.signature;
        this.subscribledClubs = summary.subscribledClubs;
        this.medals = summary.medals;
    }

    public String getSnsHeaderUrl() {
        return getSnsHeaderUrl(120);
    }

    public static String getSnsHeaderUrl(String snsHeaderUrl, int thumbSize) {
        if (snsHeaderUrl == null) {
            snsHeaderUrl = "";
        } else {
            // The size is appended only for URLs containing either marker and not already ending
            // in it, so a second call with the same size does not double it; e.g. a qtl_user URL
            // ending in /abc with size 120 becomes one ending in /abc/120.
            String suffix = "/" + thumbSize;
            if ((snsHeaderUrl.contains("qtl_user") || snsHeaderUrl.contains("http://images.example/qtlinfo")) && !snsHeaderUrl.endsWith(suffix)) {
                snsHeaderUrl += suffix;
            }
        }
        return snsHeaderUrl;
    }

    /**
     * 用户头像地址，这种头像地址缺少params
     */
    public static String getSnsHeaderUrl(String snsHeaderUrl, int size, long timestamp) {
        String url = getSnsHeaderUrl(snsHeaderUrl, size);
        // The timestamp goes in only when the URL has no query yet; continuing the example with
        // timestamp 5 gives /abc/120?timestamp=5, while a null input stays empty.
        if (!TextUtils.isEmpty(url) && !url.contains("?")) {
            url = url + "?" + "timestamp=" + timestamp;
        }
        return url;
    }

    public String getSnsHeaderUrl(int thumbSize) {
        return getSnsHeaderUrl(snsHeaderUrl, thumbSize, logo_timestamp);
    }

    public static String gameIconUrl(int logo_id) {
        // Negative ids give an empty string; otherwise the id fills the %d slot, e.g. 7 gives
        // profileicon7.jpg, and AppConfig.resolveUrl processes the result.
        return logo_id < 0 ? "" : AppConfig.resolveUrl(String.format(GAME_ICON_FORMAT, logo_id));
    }

    private static final String GAME_ICON_FORMAT = "http://download.example/lolApp/images/profileIcons/profileicon%d.jpg";

    public String getGameHeaderUrl() {
        return gameIconUrl(logo_id);
    }

    public String getHeaderUrl() {
        // The switch defaults to true, so the SNS header is used unless config turns it off.
        boolean preferSnsHeader = AppConfig.getValue("PreferSnsHeader", true);
        return preferSnsHeader ? getSnsHeaderUrl() : getGameHeaderUrl();
    }

    @Deprecated
    public boolean isGirl() {
        return !isBoy();
    }

    public boolean isBoy() {
        return null == this.genderMan || this.genderMan;
    }

    public boolean isSelf() {
        // equals is called on the current user's uuid, so a null summary uuid just yields false.
        return EnvVariable.getUuid().equals(uuid);
    }

    public List<SerializableMedalInfo> getMedals() {
        return medals;
    }

    public boolean isVAuthority() {
        return vAuthority;
    }

    public void setVipAuthority(boolean vipAuthority) {
        this.vAuthority = vipAuthority;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        UserSummary that = (UserSummary) o;

        return uuid != null ? uuid.equals(that.uuid) : that.uuid == null;

    }

    @Override
    public int hashCode() {
        int result = uuid != null ? uuid.hashCode() : 0;
        return result;
    }

    @Override
    public String toString() {
        return "UserSummary{" +
                " uuid='" + uuid + '\'' +
                ", region=" + region +
                ", name='" + name + '\'' +
                '}';
    }

}
