/*
 * Holds one game badge: its series and badge ids, texts, edit count, whether the user owns it or
 * has it as main badge, and when it was earned. Instances come from the UserCollectInfo protobuf
 * message, from a copy, or from the full constructor. Picture URLs and the earned date are derived
 * from the stored numbers through CollectorCommon. Only the main-badge flag can change after
 * construction.
 */
package com.tencent.qt.sns.activity.collector.pojo;

import android.support.annotation.NonNull;

import com.squareup.wire.Wire;
import com.tencent.common.model.NonProguard;
import com.tencent.common.util.ByteStringUtils;
import com.tencent.protocol.cfm_game_proxy_protos.UserCollectInfo;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.collector.CollectorCommon;

import java.util.ArrayList;
import java.util.List;

/**
 * 游戏徽章
 */
public class Badge implements NonProguard {

    private int series_id;   //徽章组id
    private int title_id;     //徽章id
    private String title;   //徽章标题
    /**
     * Edit count, passed with the badge id when the picture URLs are built.
     */
    private int edit_times;
    private String summary; //徽章介绍
    private int get_uin_num;     //获得徽章的uv
    private boolean is_get;   //徽章是否获得
    private boolean is_main;  //是否为主徽章
    private int get_time;   //获得时间

    public Badge(int group_id, int badge_id,  String title, int edit_times, String summary, int gotTotalUV, boolean isGot, boolean isMainBadge, int gotTime) {
        this.series_id = group_id;
        this.title_id = badge_id;
        this.title = title;
        this.edit_times = edit_times;
        this.summary = summary;
        this.get_uin_num = gotTotalUV;
        this.is_get = isGot;
        this.is_main = isMainBadge;
        this.get_time = gotTime;
    }

    /**
     * Copies every field. A null source leaves the defaults 0, null and false.
     */
    public Badge(Badge badge) {
        if (badge != null) {
            this.series_id = badge.series_id;
            this.title_id = badge.title_id;
            this.title = badge.title;
            this.edit_times = badge.edit_times;
            this.summary = badge.summary;
            this.get_uin_num = badge.get_uin_num;
            this.is_get = badge.is_get;
            this.is_main = badge.is_main;
            this.get_time = badge.get_time;
        }
    }

    public Badge() {
        this(0, 0,  null, 0 ,null, 0, false, false, 0);
    }

    /**
     * Unset numeric protobuf fields fall back to 0 through Wire.get, and the text fields get "" as
     * the fallback argument. The message carries no owner count, so get_uin_num is 0. Returns null
     * for a null message or when any step throws.
     */
    public static Badge buildFromPBMsg(UserCollectInfo collectInfo, boolean isGot, boolean isMain) {
        Badge result = null;
        if (collectInfo == null) return null;
        try {
            int group_id = Wire.get(collectInfo.series_id, 0);
            int badge_id = Wire.get(collectInfo.title_id, 0);
            String title = ByteStringUtils.utf8OrDefault(collectInfo.title_name, "");
            int get_time = Wire.get(collectInfo.title_time, 0);
            String summary = ByteStringUtils.utf8OrDefault(collectInfo.title_desc, "");
            int editTimes = Wire.get(collectInfo.title_edit, 0);
            result = new Badge(group_id, badge_id, title, editTimes, summary, 0, isGot, isMain, get_time);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Returns null for a null list. Otherwise it returns a new list that skips every entry for
     * which buildFromPBMsg gave null. All badges get the same isGot and isMain flags.
     */
    public static List<Badge> buildFromPBMsgList(List<UserCollectInfo> collectInfoList, boolean isGot, boolean isMain) {
        List<Badge> result = null;
        if (collectInfoList == null) return null;

        result = new ArrayList<>();
        for (UserCollectInfo info : collectInfoList) {
            Badge badge = buildFromPBMsg(info, isGot, isMain);
            if (badge != null) {
                result.add(badge);
            }
        }
        return result;
    }

    public int getGroupId() {
        return series_id;
    }

    public int getBadgeId() {
        return title_id;
    }

    public int getEditTimes() {
        return edit_times;
    }

    @NonNull
    public String getPicUrl() {
        // The URL depends on both the badge id and edit_times, so a different edit count gives a
        // different address.
        return CollectorCommon.bigBadgeUrlWithEditTimes(title_id, edit_times);
    }

    @NonNull
    public String getSmallPicUrl() {
        return CollectorCommon.smallBadgeUrlWithEditTimes(title_id, edit_times);
    }

    @NonNull
    public String getTitle() {
        // Annotated non-null: the stored title goes through StringUtil.nullToEmpty.
        return StringUtil.nullToEmpty(title);
    }

    @NonNull
    public String getDesc() {
        return StringUtil.nullToEmpty(summary);
    }

    public int getTotalGotUV() {
        return get_uin_num;
    }

    public boolean hasGotByMyself() {
        return is_get;
    }

    public boolean isMainBadge() {
        return is_main;
    }

    public void setMainBadge(boolean isMain) {
        this.is_main = isMain;
    }

    @NonNull
    public String getGotDateByMyself() {
        // get_time is the stored earned time, formatted by CollectorCommon.formatDate. It is 0 for
        // the no-arg constructor or for a message without a time.
        return CollectorCommon.formatDate(get_time);
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("Badge{")
                .append("series_id=").append(series_id)
                .append(", title_id=").append(title_id)
                .append(", title='").append(title).append('\'')
                .append(", edit_times=").append(edit_times)
                .append(", summary='").append(summary).append('\'')
                .append(", get_uin_num=").append(get_uin_num)
                .append(", is_get=").append(is_get)
                .append(", is_main=").append(is_main)
                .append(", get_time=").append(get_time).append('}');
        return sb.toString();
    }
}
