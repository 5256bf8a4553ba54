package com.tencent.qt.sns.activity.user.visitors;

import android.content.Context;
import android.content.SharedPreferences;

import com.tencent.qt.sns.activity.user.pk.CFPraiseDetail;
import com.tencent.qt.sns.activity.user.pk.CFPraiseProfile;
import com.tencent.qt.sns.ui.common.util.CommonCallback;
import com.tencent.qtcf.step.CFContext;

/**
 * Visitor records of one player in one area. The server reports the total visitor count with the
 * praise detail; the count already seen is kept per player and area, and the difference is the
 * unread count shown on the side menu.
 */
public class GetVisitorsRecProfile {
    private static final String PREF_NAME = "pref.visitors.read";

    private final Integer areaId;
    private final String uuid;
    private int visitorNum = 0;
    private int unreadCount = 0;

    public GetVisitorsRecProfile(Integer areaId, String uuid) {
        this.areaId = areaId;
        this.uuid = uuid;
    }

    public int getUnreadCount() {
        return unreadCount;
    }

    public int getVisitorNum() {
        return visitorNum;
    }

    /**
     * Loads the visitor count and works out the unread count; the callback gets the unread count.
     */
    public void fetchUnreadCount(final CommonCallback<Integer> callback) {
        fetchDetail(new CommonCallback<CFPraiseDetail>() {
            @Override
            public void onResult(boolean success, CFPraiseDetail detail) {
                if (callback != null) {
                    callback.onResult(success, unreadCount);
                }
            }
        });
    }

    /**
     * Loads the praise detail of the player, which carries the visitor count.
     */
    public void fetchDetail(final CommonCallback<CFPraiseDetail> callback) {
        if (uuid == null || areaId == null) {
            if (callback != null) {
                callback.onResult(false, null);
            }
            return;
        }
        new CFPraiseProfile().getPraiseDetail(uuid, areaId, new CFPraiseProfile.OnCFPraiseDetailListener() {
            @Override
            public void onDetailLoaded(CFPraiseDetail detail) {
                visitorNum = detail.visitorNum;
                unreadCount = Math.max(0, visitorNum - getReadCount());
                if (callback != null) {
                    callback.onResult(true, detail);
                }
            }

            @Override
            public void onDetailError(String errMsg) {
                if (callback != null) {
                    callback.onResult(false, null);
                }
            }
        });
    }

    /**
     * Marks every visit known so far as seen.
     */
    public void markRead() {
        getPreferences().edit().putInt(getKey(), visitorNum).apply();
        unreadCount = 0;
    }

    private int getReadCount() {
        return getPreferences().getInt(getKey(), 0);
    }

    private String getKey() {
        return "visitors_read_" + uuid + "_" + areaId;
    }

    private static SharedPreferences getPreferences() {
        return CFContext.getContext().getSharedPreferences(PREF_NAME, Context.MODE_PRIVATE);
    }
}
