/*
 * Static news helpers with no shared state. They map a zone or channel id to a source name, send a
 * click report, and scan a news list for an ongoing unread activity. A match posts a
 * NewActivityEvent through NotificationCenter, which NewsMainFragment listens for.
 */
package com.tencent.qt.sns.activity.info.ex;

import android.text.TextUtils;

import com.tencent.qt.base.notification.NotificationCenter;
import com.tencent.qt.sns.activity.info.NewActivityEvent;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.loader.NewsRxCreater;
import com.tencent.qt.sns.activity.info.ex.pc_cf.CFNewsInfoItemActivity;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;

import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Consumer;

import java.util.List;
import java.util.Map;

import org.json.JSONObject;

/**
 * 资讯通用的接口或者请求分装
 */
public class NewsConst {

    /**
     * Maps 1, 2 and 3 to their app source names; any other id, including 0, yields "default". For
     * example, getSourceName(2) returns "cfapp_mobile".
     */
    public static String getSourceName(int channelId) {

        String sourceName = "default";

        switch (channelId) {
            case 1:
                sourceName = "cfapp_pc";
                break;
            case 2:
                sourceName = "cfapp_mobile";
                break;
            case 3:
                sourceName = "cfapp_web";
                break;
        }
        return sourceName;
    }


    /**
     * 资讯点击上报
     */
    public static void reportClick(String id) {
        // A null or empty id sends nothing.
        if (TextUtils.isEmpty(id)) {
            return;
        }
        // The area parameter comes from the current zone; zone 1, for example, gives
        // area=cfapp_pc. Both consumers are empty, so the response and any error are discarded.
        NewsRxCreater.loadJsonObservable(UrlUtil.resolveUrl("/lua/tgp_app/click_num?id="
                + id + "&source=cfapp&area=" + NewsConst.getSourceName(ZoneManager.getInstance().getCurrentZone())), false)
                .subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(@NonNull JSONObject jsonObject) {
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {

                    }
                });
    }

    /**
     * 检测资讯列表中是否有进行中且未读的活动，有则发送NewActivityEvent
     */
    public static void checkNewActivity(String url, final int channelId) {

        // 检测显示
        NewsRxCreater.loadJsonObservable(url, false).subscribe(new Consumer<JSONObject>() {
                    @Override
                    public void accept(@NonNull JSONObject jsonObject) {
                        try {
                            // Channel 1 reads the "news" array, and every other channel reads
                            // "list". A missing array throws into the catch below, so no event is
                            // posted.
                            List<Object> infoItemsJson = JsonHelper.toList(jsonObject.getJSONArray(channelId == 1 ? "news" : "list"));
                            for (int i = 0; i < infoItemsJson.size(); i++) {
                                // Each element is cast to Map; an element of another type throws
                                // and ends the scan in the catch.
                                Map jsonValue = (Map) infoItemsJson.get(i);
                                CFNewsInfoItemActivity dValue = new CFNewsInfoItemActivity();
                                dValue.initialize(jsonValue, null, 0 , "");
                                // The first item whose isWithinActivityWindow() is true and
                                // isRead() is false triggers the event.
                                if (dValue.isWithinActivityWindow() && !dValue.isRead()) {
                                    // 需要展示，并跳出循环
                                    NotificationCenter.getInstance().post(new NewActivityEvent());
                                    // Returning here means at most one event is posted per call,
                                    // however many items match.
                                    return;
                                }
                            }
                        } catch (Exception e) {
                            // Parse failures are only printed, and the error consumer below
                            // ignores network failures, so either way no event is sent.
                            e.printStackTrace();
                        }
                    }
                },
                new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) {
                        // do nothing
                    }
                });
    }
}
