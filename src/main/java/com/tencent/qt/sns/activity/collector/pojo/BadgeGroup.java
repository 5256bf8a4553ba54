/*
 * Holds one badge series together with its badge list, and picks one outside badge to stand for
 * the group. The outside badge is the list entry whose group and badge ids equal series_id and
 * title_id. If none matches, it is a badge built from the group's own fields. It is created on
 * first use and cached. The single-badge getters all read from it, and setMainBadge keeps the
 * group flag, the cached badge and the matching list entries in step.
 */
package com.tencent.qt.sns.activity.collector.pojo;

import android.support.annotation.NonNull;

import com.tencent.common.httpprotocol.UserExclude;
import com.tencent.common.model.NonProguard;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 徽章系列
 * 包含若干等级的徽章
 *
 */
public class BadgeGroup implements NonProguard {
    //徽章组id
    private int series_id;
    //该系列对用的徽章信息
    private int title_id;
    private List<Badge> title_list;
    private String title;
    private int edit_times;
    private boolean is_get;
    private boolean is_main;
    private String summary;

    @UserExclude
    private Badge outsideBadge;

    @NonNull
    public Badge getOutsideBadge() {
        // Computed once and cached, so later changes to title_list do not alter it.
        if (outsideBadge == null) {
            Badge innerBadge = null;
            // The loop does not stop at the first match, so with duplicates the last matching
            // entry wins. The match is copied, which makes the cached badge a separate object from
            // the list entry.
            for (Badge badge : getBadgeList()) {
                innerBadge = series_id == badge.getGroupId() && title_id == badge.getBadgeId()
                        ? new Badge(badge) : innerBadge;
            }

            // If no entry matches, the badge is built from the group fields, with owner count and
            // earned time set to 0.
            outsideBadge = innerBadge != null ? innerBadge : new Badge(series_id, title_id, title,
                    edit_times, summary, 0, is_get, is_main, 0);

        }
        return outsideBadge;
    }

    @NonNull
    public List<Badge> getBadgeList() {
        // Returns a fresh list on each call, with nulls removed. It holds the same Badge objects
        // as title_list.
        List<Badge> result = new ArrayList<>();
        if (title_list != null) {
            result.addAll(title_list);
            result.removeAll(Collections.singleton(null));
        }
        return result;
    }

    /**
     * Gives the position of the outside badge in getBadgeList, or -1 when no entry matches. Ids
     * that match the third entry give 2.
     */
    public int getOutsideBadgeIdx() {
        List<Badge> allBadge = getBadgeList();
        for (int idx = 0; idx < allBadge.size(); idx++) {
            Badge badge = allBadge.get(idx);
            if (series_id == badge.getGroupId() && title_id == badge.getBadgeId()) {
                return idx;
            }
        }

        return -1;
    }

    @Override
    public String toString() {
        final StringBuffer sb = new StringBuffer("BadgeGroup{")
                .append("series_id=").append(series_id)
                .append(", title_id=").append(title_id)
                .append(", title_list=").append(title_list)
                .append(", title='").append(title).append('\'')
                .append(", edit_times=").append(edit_times)
                .append(", summary='").append(summary).append('\'')
                .append(", is_get=").append(is_get)
                .append(", is_main=").append(is_main)
                .append(", outsideBadge=").append(outsideBadge).append('}');
        return sb.toString();
    }

    public int getGroupId() {
        return getOutsideBadge().getGroupId();
    }
    public int getBadgeId() {
        return getOutsideBadge().getBadgeId();
    }
    public int getEditTimes() {
        return getOutsideBadge().getEditTimes();
    }

    @NonNull
    public String getPicUrl() {
        return getOutsideBadge().getPicUrl();
    }
    @NonNull
    public String getTitle() {
        return getOutsideBadge().getTitle();
    }
    @NonNull
    public String getDesc() {return getOutsideBadge().getDesc();}

    public boolean hasGotByMyself() {
        return getOutsideBadge().hasGotByMyself();
    }
    public boolean isMainBadge() {return getOutsideBadge().isMainBadge();}

    /**
     * The cached outside badge is a copy, so it and the list entries are updated separately. The
     * list entries are the stored objects themselves, so changing them here also changes
     * title_list.
     */
    public void setMainBadge(boolean isMain) {
        this.is_main = isMain;
        getOutsideBadge().setMainBadge(isMain);
        List<Badge> allBadge = getBadgeList();
        for (Badge badge : allBadge) {
            if (series_id == badge.getGroupId() && title_id == badge.getBadgeId()) {
                badge.setMainBadge(isMain);
            }
        }
    }
}
