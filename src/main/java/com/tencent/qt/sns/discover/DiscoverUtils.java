/*
 * Maps discover items to the screens or web pages they open. An item whose web flag is 1 opens its
 * URL as a full web page, and the click is then reported with the item's title. Any other item is
 * dispatched on the text after the last slash of its URL. That key selects an activity, a fixed
 * web page or the props center page built by openDaojuCenter, and most branches also trace an
 * event or send a fixed task-done id. isKnownModule checks a URL's last segment against its own
 * fixed set of keys without opening anything.
 */
package com.tencent.qt.sns.discover;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.sns.activity.info.WebUtils;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.activity.main.CfUtil;
import com.tencent.qt.sns.activity.map.MapListActivity;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.freeze.QueryFreezeIDActivity;
import com.tencent.qt.sns.activity.user.glory.GloryPictureActivity;
import com.tencent.qt.sns.activity.user.hero.HeroVideoActivity;
import com.tencent.qt.sns.activity.user.misson.MissionActivity;
import com.tencent.qt.sns.activity.user.weapon.BaikeActivity;
import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;
import com.tencent.qt.sns.cfvoucher.VoucherExpandableActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.lottery.LotteryActivity;
import com.tencent.qt.sns.mobile.wiki.MobileWeaponWikiActivity;
import com.tencent.qt.sns.taskRecord.TaskDoneManager;
import com.tencent.qt.sns.transaction.CFAssistantActivity;
import com.tencent.qtcf.grabzone.GrabZoneActivity;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Properties;

public class DiscoverUtils {

    /**
     * Returns true only when the URL's last path segment exactly equals one of the listed keys,
     * compared case-sensitively. A null or empty URL gives false, and any exception is printed and
     * also gives false.
     */
    public static boolean isKnownModule(String url) {
        boolean result = false;
        try {
            if (!TextUtils.isEmpty(url)) {
                // lastIndexOf gives -1 when there is no slash, so the whole string becomes the
                // key. For example "app/discover/Glory" yields "Glory", and a URL ending in a
                // slash yields an empty key that matches nothing.
                String identifyKey = url.substring(url.lastIndexOf("/") + 1);
                if ("Glory".equals(identifyKey)
                        || "Mission".equals(identifyKey)
                        || "BBS".equals(identifyKey)
                        || "StoreHouse".equals(identifyKey)
                        || "PropsStore".equals(identifyKey)
                        || "Wikis".equals(identifyKey)
                        || "GameMap".equals(identifyKey)
                        || "SearchHelper".equals(identifyKey)
                        || "CfSignIn".equals(identifyKey)
                        || "Guess".equals(identifyKey)
                        || "HeroMoment".equals(identifyKey)
                        || "Lottery".equals(identifyKey)
                        || "LuckyLottery".equals(identifyKey)
                        || "FireCoins".equals(identifyKey)
                        || "CFWikiMobile".equals(identifyKey)
                        || "GuessMobile".equals(identifyKey)) {
                    result = true;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Opens the props center page with the current session's saved area id and role name appended
     * as query parameters. The page title is the given one, or a fixed default when it is null or
     * empty.
     */
    public static void openDaojuCenter(Context context, String title) {
        String account = CFUserUtil.getSavedUserName(AuthorizeSession.getInstance().getSessionId(), "");
        String url = "http://props.example/v3/wx/cf/qt_inner/index.html";
        // The role name is URL-encoded so spaces and non-ASCII names survive the query string; for
        // example "a b" becomes "a+b". If encoding throws, the URL without parameters set just
        // above is kept.
        try {
            url = "http://props.example/v3/wx/cf/qt_inner/index.html?areaid="
                    + CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), -1)
                    + "&rolename=" + URLEncoder.encode(account, "utf-8");
        } catch (
                UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        WebUtils.openWebPage(context, url, TextUtils.isEmpty(title) ? "道聚城" : title);
    }

    /**
     * Web items open item.getUrl() directly. Every other item is matched on the last segment of
     * its URL, and a key with no matching branch does nothing.
     */
    public static void handleItemClick(Activity context, DiscoverItem item) {
        if (item.getWeb() == 1) {
            WebUtils.openWebPageFull(context, item.getUrl(), item.getTitle(), item.thirdType);
            reportWebItemClick(item);
        } else {
            String url = item.getUrl();

            // Uses the same last-segment rule as isKnownModule: the key is everything after the
            // final slash, or the whole URL when it has none.
            String identifyKey = url.substring(url.lastIndexOf("/") + 1);

            if ("BBS".equals(identifyKey)) {
                WebUtils.openWebPage(context, "http://forum.example/?c=index&a=index&f=inner&siteid=137", item.getTitle());
                MtaHelper.traceEvent("CF论坛点击次数", (Properties) null);
            } else if ("Glory".equals(identifyKey)) {
                context.startActivity(new Intent(context, GloryPictureActivity.class));
                MtaHelper.traceEvent("基地模块我的荣誉点击次数", (Properties) null);
            } else if ("Zone".equals(identifyKey)) {
                context.startActivity(new Intent(context, GrabZoneActivity.class));
                MtaHelper.traceEvent("占据点点击次数", (Properties) null);
            } else if ("Mission".equals(identifyKey)) {
                context.startActivity(new Intent(context, MissionActivity.class));
                MtaHelper.traceEvent("我的任务点击次数", (Properties) null);
            } else if ("StoreHouse".equals(identifyKey)) {
                MyWareHouseActivity.start(context);
                TaskDoneManager.sendTaskDone(8);
            } else if ("PropsStore".equals(identifyKey)) {
                openDaojuCenter(context, item.getTitle());
                MtaHelper.traceEvent("道聚城点击次数", (Properties) null);
            } else if ("QueryFreezeID".equals(identifyKey)) {
                context.startActivity(new Intent(context, QueryFreezeIDActivity.class));
                MtaHelper.traceEvent("封号查询点击次数", (Properties) null);
            } else if ("Wikis".equals(identifyKey)) { 
                context.startActivity(new Intent(context, BaikeActivity.class));
                MtaHelper.traceEvent("火线百科点击次数", (Properties) null);
                TaskDoneManager.sendTaskDone(9);
            } else if ("GameMap".equals(identifyKey)) {//地图点位
                MapListActivity.start(context);
                MtaHelper.traceEvent("地图点位模块点击次数", (Properties) null);
                TaskDoneManager.sendTaskDone(16);
            } else if ("SearchHelper".equals(identifyKey)) {
                context.startActivity(new Intent(context, CFAssistantActivity.class));
                MtaHelper.traceEvent("火线助手点击次数", (Properties) null);
                TaskDoneManager.sendTaskDone(15);
            } else if ("CfSignIn".equals(identifyKey)) {//军火基地点击
                WebUtils.openWebPage(context, "http://game.example/act/a20141125cfer/index.htm", item.getTitle());
                MtaHelper.traceEvent("军火基地点击次", (Properties) null);
                TaskDoneManager.sendTaskDone(7);
            } else if ("HeroMoment".equals(identifyKey)) {//英雄时刻
                HeroVideoActivity.start(context);
            } else if ("Guess".equals(identifyKey) || "GuessMobile".equals(identifyKey)) {
                GuessActivity.start(context, "基地");
            } else if ("Lottery".equals(identifyKey)) { //王者宝藏
                // The lottery screen opens, and the event is traced, only when
                // CfUtil.checkAccountAvailable returns true for this activity.
                if (CfUtil.checkAccountAvailable(context)) {
                      LotteryActivity.start(context);
                      MtaHelper.traceEvent("王者宝藏点击次数");
                }
            } else if ("FireCoins".equals(identifyKey)) { //火线币
                // The same account check gates the voucher screen.
                if (CfUtil.checkAccountAvailable(context)) {
                    VoucherExpandableActivity.launch(context);
                }
            } else if ("CFWikiMobile".equals(identifyKey)){
                MobileWeaponWikiActivity.start(context);
                MtaHelper.traceEvent("火线百科_模块访问");
            }
        }
    }

    /**
     * Traces a web-page click with the item's title as a property. A null item or an empty title
     * sends nothing. Exceptions are printed rather than thrown, so a failed report cannot undo the
     * page that handleItemClick has already opened.
     */
    public static void reportWebItemClick(DiscoverItem item) {
        try {
            Properties prop = new Properties();
            if(null != item && !TextUtils.isEmpty(item.getTitle())) {
                prop.setProperty("title",item.getTitle());
                MtaHelper.traceEvent("基地WEB页面点击次数", prop);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
