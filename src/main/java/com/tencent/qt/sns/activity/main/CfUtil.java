/*
 * Static helpers with no fields of their own: they send push payloads and scanned URLs to app
 * screens, build login cookies from the current AuthorizeSession, and offer a few small utilities.
 * Push and scan handling parse text (a URI, or JSON that may be Base64-wrapped), may switch the
 * current zone through ZoneManager, and then launch an activity, with the zone switch always done
 * before the launch. The cookie helpers read the uin, skey ticket and pskey ticket from
 * AuthorizeSession on each call. They then either set Downloader headers or return a cookie
 * string. Most parsing and ticket-decoding failures are caught and printed, leaving empty values
 * or null results instead of throwing.
 */
package com.tencent.qt.sns.activity.main;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.common.util.NumberUtils;
import com.tencent.qt.alg.crypt.Base64;
import com.tencent.qt.base.protocol.authsvr.AccountType;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.activity.collector.CollectorCacheManager;
import com.tencent.qt.sns.activity.collector.UserMobileZoneContext;
import com.tencent.qt.sns.activity.info.DescribeImgGallaryActivity;
import com.tencent.qt.sns.activity.info.competitions.topic.guess.GuessActivity;
import com.tencent.qt.sns.activity.info.data.NewsUtils;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.UserInfoActivity;
import com.tencent.qt.sns.db.user.UserExtendInfo;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.lottery.LotteryActivity;
import com.tencent.qt.sns.mobile.battle.activity.MobileUserBattleActivity;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.zone.AccountRole;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;
import com.tencent.sns.im.contact.IMGroupAddingActivity;
import com.tencent.wegame.comment.dataprovide.CommentDataInterface;

import java.io.UnsupportedEncodingException;
import java.util.List;
import java.util.Random;

import oicq.wlogin_sdk.request.Ticket;

import org.json.JSONObject;

public class CfUtil {

    /**
     * 处理从push带出的跳转请求
     */
    public static void parsePushContent(Context context, String pushContent) {
        // Null or empty content does nothing. Everything else runs inside one try, so malformed
        // JSON or an intent no activity can handle is printed and dropped. Two payload forms are
        // accepted: a raw URI, or a JSON object.
        if (!TextUtils.isEmpty(pushContent)) {
            TLog.i("CfUtil", String.format("[parsePushContent] pushContent=%s", pushContent));

            try {
                // Content with the "cfpage" prefix is used as a URI as is and handed to whatever
                // activity resolves ACTION_VIEW for it. Any other text must parse as a JSON
                // object.
                if (pushContent.startsWith("cfpage")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    intent.setData(Uri.parse(pushContent));
                    context.startActivity(intent);
                } else {
                    JSONObject jo = new JSONObject(pushContent);
                    // A "url" key takes precedence over "activity". When both are present only
                    // this branch runs, even if the URL is empty.
                    if (!jo.isNull("url")) {
                        String url = jo.getString("url");
                        if (!TextUtils.isEmpty(url)) {
                            // The zone is switched before the page opens so the page sees the
                            // requested zone. A zoneId equal to the current zone causes no switch.
                            if (!jo.isNull("zoneId") && !TextUtils.isEmpty(jo.getString("zoneId"))) {
                                int zoneId = NumberUtils.parseIntSafe(jo.getString("zoneId"));
                                if (zoneId != ZoneManager.getInstance().getCurrentZone()) {
                                    ZoneManager.getInstance().switchZone(zoneId, 0);
                                }
                            }
                            // With "webType" the web detail view gets that number as its type.
                            // Without it the URL goes to the plain news detail opener.
                            if (!jo.isNull("webType")) {
                                int webType = NumberUtils.parseIntSafe(jo.getString("webType"));
                                NewsUtils.startWebNewsDetail(context, url, webType);
                            } else {
                                NewsUtils.startNewsDetailByUrl(context, url, null);
                            }
                        }
                    } else if (!jo.isNull("activity")) {
                        String activity = jo.getString("activity");
                        if (!TextUtils.isEmpty(activity) && "lottery".equals(activity)) {
                            // When the login is invalid, checkAccountAvailable shows a toast and
                            // nothing opens. Otherwise the lottery always opens in zone 1,
                            // switching to it first if needed.
                            if (checkAccountAvailable(context)) {
                                MtaHelper.traceEvent("推送跳转至宝箱抽奖");
                                if (ZoneManager.getInstance().getCurrentZone() != 1) {
                                    ZoneManager.getInstance().switchZone(1, 0);
                                }
                                LotteryActivity.start(context);
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 处理扫码跳转
     */
    public static void parseDirectUrl(Context context, String directUrl) {
        // The URI host picks the action and the "param" query value carries that action's
        // arguments. Null, empty or host-less input does nothing, and an unknown host falls
        // through every branch.
        TLog.i("CfUtil", String.format("[parseDirectUrl] url=%s", directUrl));

        try {
            if (!TextUtils.isEmpty(directUrl)) {
                Uri uri = Uri.parse(directUrl);
                if (uri == null)
                    return;

                String host = uri.getHost();
                if (TextUtils.isEmpty(host))
                    return;

                // param is normally Base64 text. When Base64.decode returns non-null, the bytes
                // are read as UTF-8 JSON; otherwise the raw query value is used unchanged.
                String origin_param = uri.getQueryParameter("param");
                String param = origin_param;
                if (!TextUtils.isEmpty(origin_param)) {
                    byte[] decode_param = Base64.decode(origin_param);
                    if (decode_param != null) {
                        param = new String(decode_param, "UTF-8");
                    }
                }

                // Every branch that reads param parses it as a JSON object. A parse error, or
                // getString on an absent key, throws into the outer catch, so nothing opens.
                if (host.equals("quiz")) {
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject jo = new JSONObject(param);
                        if (jo != null && !jo.isNull("tag")) {
                            String tag = jo.getString("tag");
                            if (!TextUtils.isEmpty(tag)) {
                                // For quiz, picture, userInfo and chatGroup, only zone 3 is moved
                                // to zone 1 before opening. Zones 1 and 2 stay as they are.
                                if (3 == ZoneManager.getInstance().getCurrentZone()) {
                                    ZoneManager.getInstance().switchZone(1, 0);
                                }
                                GuessActivity.startWithTag(context, tag);
                            }
                        }
                    }
                } else if (host.equals("news")) {
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject jo = new JSONObject(param);
                        if (jo != null && !jo.isNull("url")) {
                            String url = jo.getString("url");
                            if (!TextUtils.isEmpty(url)) {
                                NewsUtils.startNewsDetailByUrl(context, url, null);
                            }
                        }
                    }
                } else if (host.equals("picture")) {
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject jo = new JSONObject(param);
                        if (jo != null) {
                            // getString throws when "picListID" is absent, which ends the branch.
                            // commentInfo and type are optional and come back null when missing.
                            String picListId = jo.getString("picListID");
                            String commentInfo = jo.optString("commentInfo", null);
                            String type = jo.optString("type", null);
                            if (!TextUtils.isEmpty(picListId)) {
                                if (3 == ZoneManager.getInstance().getCurrentZone()) {
                                    ZoneManager.getInstance().switchZone(1, 0);
                                }
                                // A missing type gives tag 0; "type":"2" gives tag 2. A
                                // non-numeric type makes Integer.parseInt throw, which the outer
                                // catch absorbs, so no gallery opens.
                                int tag = type != null ? Integer.parseInt(type) : 0;
                                DescribeImgGallaryActivity.startFromId(context, "", picListId, commentInfo, tag);
                            }
                        }
                    }
                } else if (host.equals("userInfo")) {
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject jo = new JSONObject(param);
                        if (jo != null) {
                            String uuid = jo.getString("uuid");
                            if (!TextUtils.isEmpty(uuid)) {
                                if (3 == ZoneManager.getInstance().getCurrentZone()) {
                                    ZoneManager.getInstance().switchZone(1, 0);
                                }
                                // Because zone 3 was just moved to zone 1, a scan made in zone 3
                                // lands on the zone 1 profile screen inside openUserInfo.
                                openUserInfo(context, uuid);
                            }
                        }
                    }
                } else if (host.equals("chatGroup")) {
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject jo = new JSONObject(param);
                        if (jo != null) {
                            String sessionId = jo.getString("sessionId");
                            if (!TextUtils.isEmpty(sessionId)) {
                                if (3 == ZoneManager.getInstance().getCurrentZone()) {
                                    ZoneManager.getInstance().switchZone(1, 0);
                                }
                                openChatGroup(context, sessionId);
                            }
                        }
                    }
                } else if (host.equals("lottery")) {
                    // lottery reads no param and follows the same login check and forced zone 1
                    // rule as the push path.
                    if (checkAccountAvailable(context)) {
                        MtaHelper.traceEvent("扫码跳转至宝箱抽奖");
                        if (ZoneManager.getInstance().getCurrentZone() != 1) {
                            ZoneManager.getInstance().switchZone(1, 0);
                        }
                        LotteryActivity.start(context);
                    }
                } else if (host.equals("gameHelper")) {
                    if (!TextUtils.isEmpty(param)) {
                        JSONObject jo = new JSONObject(param);
                        if (jo != null && !jo.isNull("url")) {
                            String url = jo.getString("url");
                            if (!TextUtils.isEmpty(url)) {
                                String webType = jo.optString("webType");
                                // Unlike the other scan hosts, gameHelper switches to whatever
                                // non-empty zoneId it is given. An absent or empty webType becomes
                                // type 0.
                                if (!jo.isNull("zoneId") && !TextUtils.isEmpty(jo.getString("zoneId"))) {
                                    int zoneId = NumberUtils.parseIntSafe(jo.getString("zoneId"));
                                    if (zoneId != ZoneManager.getInstance().getCurrentZone()) {
                                        ZoneManager.getInstance().switchZone(zoneId, 0);
                                    }
                                }
                                int type = !TextUtils.isEmpty(webType) ? NumberUtils.parseIntSafe(webType) : 0;
                                NewsUtils.startWebNewsDetail(context, url, type);
                            }
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Opens the group-adding screen with the id under the "session_id" extra. No check is made
     * here; parseDirectUrl calls it only with a non-empty id.
     */
    public static void openChatGroup(Context context, String sessionId) {
        Intent intent = new Intent(context, IMGroupAddingActivity.class);
        intent.putExtra("session_id", sessionId);
        context.startActivity(intent);
    }

    /**
     * A non-Activity context returns silently with no toast, and an empty uuid shows a toast. Zone
     * 1 opens the profile screen by uuid, zone 2 opens the mobile battle screen with a fixed
     * source label, and any other zone does nothing.
     */
    public static void openUserInfo(Context context, String uuid) {
        if (!(context instanceof Activity)) {
            return;
        }

        if (TextUtils.isEmpty(uuid)) {
            UIUtil.showToast(context, "暂无该用户游戏资料！", false);
            return;
        }

        switch (ZoneManager.getInstance().getCurrentZone()) {
            case 1:
                UserInfoActivity.startUserInfoByUuid(context, uuid);
                break;
            case 2:
                MobileUserBattleActivity.launchByUserId(context, uuid, "二维码");
                break;
            default:
                break;
        }
    }

    /**
     * Sets p_uin to "o" plus the session uin (uin 123 gives "o123"), p_skey from the pskey ticket,
     * and a device header. p_skey is always set, even when empty because there is no ticket, its b
     * array is empty, or reading throws. Unlike fillCookiesForDomain, it adds no uin or skey
     * headers.
     */
    public static void fillCfCookies(Downloader downloader) {
        String cfUin = "o" + String.valueOf(AuthorizeSession.getInstance().getUin());
        String cfPskey = "";
        Ticket pTicket = null;

        try {
            if (null != AuthorizeSession.getInstance()) {
                cfPskey = "";
                pTicket = AuthorizeSession.getInstance().getPskeyTicket();
                if (null != pTicket) {
                    // The b array is checked only for content. The value itself comes from the
                    // ticket's f map under a fixed domain key, decoded as UTF-8.
                    if (null != pTicket.b && pTicket.b.length > 0) {
                        cfPskey = new String(pTicket.f.get("qt.qq.com"), "UTF-8");
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloader.setHeader("p_uin", cfUin);
        downloader.setHeader("p_skey", cfPskey);
        downloader.setHeader("device", "android");
    }

    /**
     * 根据domain填充cookie
     *
     * @param downloader
     */
    public static void fillCookiesForDomain(Downloader downloader, String domain) {
        // Like fillCfCookies, but the pskey is looked up in the ticket's f map under the given
        // domain, and the skey comes from the skey ticket's b bytes. uin and p_uin carry the same
        // "o"-prefixed value. The skey and p_skey headers are left out when empty, while uin,
        // p_uin and device are always set.
        String cfUin = "o" + String.valueOf(AuthorizeSession.getInstance().getUin());
        String cfPskey = "";
        String cfSkey = "";

        try {
            if (null != AuthorizeSession.getInstance()) {
                cfSkey = "";
                cfPskey = "";

                Ticket pTicket = AuthorizeSession.getInstance().getPskeyTicket();
                if (null != pTicket && null != pTicket.f && null != pTicket.f.get(domain)) {
                    cfPskey = new String(pTicket.f.get(domain), "UTF-8");
                }

                Ticket skey = AuthorizeSession.getInstance().getSkeyTicket();
                if (null != skey && null != skey.b && skey.b.length > 0) {
                    cfSkey = new String(skey.b, "UTF-8");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        downloader.setHeader("uin", cfUin);
        if (!TextUtils.isEmpty(cfSkey)) {
            downloader.setHeader("skey", cfSkey);
        }
        downloader.setHeader("p_uin", cfUin);
        if (!TextUtils.isEmpty(cfPskey)) {
            downloader.setHeader("p_skey", cfPskey);
        }
        downloader.setHeader("device", "android");
    }

    /**
     * Sets the uuid and qt_token headers independently, each only when non-empty, plus a device
     * header. The log line prints the uuid but shows the token only as "***" or blank.
     */
    public static void setUuidLoginCookie(Downloader downloader) {
        String userId = AuthorizeSession.getInstance().getUuid();
        String uuidToken = AuthorizeSession.getInstance().getTgpAccessToken();
        if (!TextUtils.isEmpty(userId)) {
            downloader.setHeader("uuid", userId);
        }

        if (!TextUtils.isEmpty(uuidToken)) {
            downloader.setHeader("qt_token", uuidToken);
        }

        downloader.setHeader("device", "android");

        // 不在日志中输出token明文
        TLog.d("cookies", "setUuidLoginCookie, uuid:" + userId + ",qt_token:" + (TextUtils.isEmpty(uuidToken) ? "" : "***"));
    }

    /**
     * Returns null unless both uuid and token are non-empty, so it never yields a partial cookie.
     * For example, uuid "u1" and token "t1" give "uuid=u1;qt_token=t1;device=android".
     */
    public static String getUuidCookieString() {
        String userId = AuthorizeSession.getInstance().getUuid();
        String uuidToken = AuthorizeSession.getInstance().getTgpAccessToken();
        String uuidCookie = null;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(uuidToken)) {
            uuidCookie = String.format("uuid=%s;qt_token=%s;device=android", userId, uuidToken);
        }

        return uuidCookie;
    }

    /**
     * Follows the same all-or-nothing rule as getUuidCookieString, with a p_uin part placed first.
     * The uin is formatted through %d, so uin 123 gives "p_uin=o123;uuid=...".
     */
    public static String getUuidAndPUinCookieString() {
        String userId = AuthorizeSession.getInstance().getUuid();
        String uuidToken = AuthorizeSession.getInstance().getTgpAccessToken();
        String uuidCookie = null;
        if (!TextUtils.isEmpty(userId) && !TextUtils.isEmpty(uuidToken)) {
            uuidCookie = String.format("p_uin=o%d;uuid=%s;qt_token=%s;device=android", AuthorizeSession.getInstance().getUin(), userId,
                    uuidToken);
        }

        return uuidCookie;
    }

    /**
     * Builds uin, skey, p_uin, p_skey and device into one string, with skey and p_skey left as
     * empty text when unavailable. For example, uin 123 with no tickets gives
     * "uin=o123;skey=;p_uin=o123;p_skey=;device=android". Returns null only when something inside
     * the try throws.
     */
    public static String getFullCookieString() {
        String cfSkey = null;
        String cfPskey = null;
        Ticket skey = null;
        Ticket pTicket = null;
        String cookie = null;

        try {
            String cfUin = "o" + String.valueOf(AuthorizeSession.getInstance().getUin());

            if (null != AuthorizeSession.getInstance()) {
                pTicket = AuthorizeSession.getInstance().getPskeyTicket();
            }

            if (null != AuthorizeSession.getInstance()) {
                skey = AuthorizeSession.getInstance().getSkeyTicket();
            }

            cfSkey = "";

            if (null != skey) {
                if (null != skey.b && skey.b.length > 0) {
                    cfSkey = new String(skey.b, "UTF-8");
                }
            }

            cfPskey = "";

            if (null != pTicket) {
                // The pskey needs a non-empty b array and an entry under the fixed domain key in
                // the f map; otherwise it stays empty.
                if (null != pTicket.b && pTicket.b.length > 0 && null != pTicket.f && null != pTicket.f.get("qt.qq.com")) {
                    cfPskey = new String(pTicket.f.get("qt.qq.com"), "UTF-8");
                }
            }

            cookie = String.format("uin=%s;skey=%s;p_uin=%s;p_skey=%s;device=android", cfUin, cfSkey, cfUin, cfPskey);
        } catch (Exception e) {
            e.printStackTrace();
            cookie = null;
        }

        return cookie;
    }

    /**
     * Like getFullCookieString but with only the uin, skey and p_uin parts. It ends with a
     * trailing ";", has no device part, and is null only on an exception.
     */
    public static String getSkeyCookieString() {
        String cfSkey = null;
        Ticket skey = null;
        String cookie = null;

        try {
            String cfUin = "o" + String.valueOf(AuthorizeSession.getInstance().getUin());

            if (null != AuthorizeSession.getInstance()) {
                skey = AuthorizeSession.getInstance().getSkeyTicket();
            }

            cfSkey = "";
            if (null != skey) {
                if (null != skey.b && skey.b.length > 0) {
                    cfSkey = new String(skey.b, "UTF-8");
                }
            }

            cookie = String.format("uin=%s;skey=%s;p_uin=%s;", cfUin, cfSkey, cfUin);
        } catch (Exception e) {
            e.printStackTrace();
            cookie = null;
        }

        return cookie;
    }

    /**
     * Returns the skey ticket's b bytes as text. It returns "" rather than null when there is no
     * ticket, the bytes are empty, or decoding throws.
     */
    public static String getSkeyString() {
        String cfSkey = null;
        Ticket skey = null;
        try {
            skey = AuthorizeSession.getInstance().getSkeyTicket();
            if (null != skey && null != skey.b && skey.b.length > 0) {
                cfSkey = new String(skey.b, "utf8");
                return cfSkey;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The pskey half of getFullCookieString: "p_uin=...;p_skey=...;device=android". p_skey is
     * empty when unavailable, and the result is null only on an exception.
     */
    public static String getPSkeyCookieString() {
        String cfPskey = null;
        Ticket pTicket = null;
        String cookie = null;

        try {
            String cfUin = "o" + String.valueOf(AuthorizeSession.getInstance().getUin());

            if (null != AuthorizeSession.getInstance()) {
                pTicket = AuthorizeSession.getInstance().getPskeyTicket();
            }

            cfPskey = "";
            if (null != pTicket) {
                if (null != pTicket.b && pTicket.b.length > 0 && null != pTicket.f && null != pTicket.f.get("qt.qq.com")) {
                    cfPskey = new String(pTicket.f.get("qt.qq.com"), "UTF-8");
                }
            }

            cookie = String.format("p_uin=%s;p_skey=%s;device=android", cfUin, cfPskey);
        } catch (Exception e) {
            e.printStackTrace();
            cookie = null;
        }

        return cookie;
    }

    /**
     * True only when some running process has foreground importance and a name exactly equal to
     * the package name, so processes with any other name never count. A null process list gives
     * false.
     */
    public static boolean isAppInForeground(Context context) {
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> appProcesses = activityManager.getRunningAppProcesses();
        if (appProcesses != null) {
            final String packageName = context.getPackageName();
            for (ActivityManager.RunningAppProcessInfo appProcess : appProcesses) {
                if (appProcess.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND
                        && appProcess.processName.equals(packageName)) {
                    return true;
                }
            }
        }

        return false;
    }

    /**
     * Returns a value in the inclusive range [n, m]. For example, n=3 and m=5 call nextInt(3),
     * which gives 0 to 2, shifted to 3 to 5. When m is below n the bound is zero or negative and
     * nextInt throws IllegalArgumentException.
     */
    public static int randomInt(int n, int m) {
        Random rand = new Random();
        return rand.nextInt(m - n + 1) + n;
    }

    /**
     * Used as a gate before login-bound screens. An invalid session login shows the
     * account-unavailable toast and returns false.
     */
    public static boolean checkAccountAvailable(Context context) {
        boolean result = false;

        if (!AuthorizeSession.getInstance().isLoginValid()) {
            UIUtil.showToast(context, context.getResources().getString(R.string.WeChat_Account_Not_Available), false);
        } else {
            result = true;
        }

        return result;
    }

    public static String normalizeHttpUrl(String url) {
        if (!TextUtils.isEmpty(url) && !url.toLowerCase().startsWith("http:")) {
            try {
                Uri uri = Uri.parse(url);
                if (null != uri && TextUtils.isEmpty(uri.getScheme()) && !TextUtils.isEmpty(uri.getHost())) {
                    if (url.startsWith("//")) {
                        url = "http:" + url;
                    } else {
                        url = "http://" + url;
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        return url;
    }

    /**
     * Hashes the skey text with a times-33 string hash starting at 5381. Each step adds (hash <<
     * 5) + c to hash, which equals hash * 33 + c. With no skey the loop is skipped and 5381 is
     * returned. A skey of "a" (code point 97) gives 5381 * 33 + 97 = 177670.
     */
    public static long getSkeyHash() {
        Ticket skeyTicket = null;
        String skey = "";

        if (null != AuthorizeSession.getInstance()) {
            skeyTicket = AuthorizeSession.getInstance().getSkeyTicket();
        }

        if (null != skeyTicket && null != skeyTicket.b && skeyTicket.b.length > 0) {
            try {
                skey = new String(skeyTicket.b, "UTF-8");
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
            }
        }

        int len = skey.length(), i;
        long hash = 5381;

        for (i = 0; i < len; i++) {
            hash += (hash << 5) + (long) skey.codePointAt(i);
        }
        // The running value is a long and may exceed 32 bits. Masking keeps only the low 31 bits,
        // so the result is never negative.
        return hash & 0x7FFFFFFF;
    }

    /**
     * Returns "" when gameProfile is null, because the URL is read only after the profile
     * parameters are appended; a caught exception also gives "". Otherwise it appends fixed game
     * and source values, the profile's platform, area, role and open ids, a derived partition id,
     * a plat_id, and a login type.
     */
    public static String buildGameRedirectUrl(AccountRole.GameProfile gameProfile) {
        String url = "";
        try {
            Uri.Builder builder = Uri.parse("https://redirect.example/xiaoyue/service/redirect").buildUpon();
            builder.appendQueryParameter("checkLoginValid", "1");
            if(null != gameProfile){
                int areaId = gameProfile.getAreaId();
                int platId = gameProfile.getPlatId();
                String roleId = gameProfile.getRoleId();
                String openId = gameProfile.getOpenId();

                builder.appendQueryParameter("game_id", "1194");
                builder.appendQueryParameter("source", "xy_app");
                builder.appendQueryParameter("system_id", com.tencent.wegame.common.utils.NumberUtils.toString(platId));
                builder.appendQueryParameter("area_id", com.tencent.wegame.common.utils.NumberUtils.toString(areaId));
                builder.appendQueryParameter("partition_id", getPartitionId(areaId, platId));
                builder.appendQueryParameter("role_id", roleId);
                builder.appendQueryParameter("open_id", openId);

                // plat_id is "2" for area 1 and "1" for any other area.
                if (areaId == 1) {
                    builder.appendQueryParameter("plat_id", "2");
                } else {
                    builder.appendQueryParameter("plat_id", "1");
                }

                // login_type is "wx" only when a login platform profile exists and its accountType
                // equals the WeChat account type value. A missing profile or any other type gives
                // "qq".
                if(null != AuthorizeSession.getInstance().getLoginPlatProfile() && AuthorizeSession.getInstance().getLoginPlatProfile().accountType == AccountType.AccountType_WeChat.getValue()){
                    builder.appendQueryParameter("login_type", "wx");
                }else{
                    builder.appendQueryParameter("login_type", "qq");
                }

                url = builder.toString();
            }
        } catch (Exception e) {
            TLog.printStackTrace(e);
        }
        return url;
    }

    /**
     * Maps four (platId, areaId) pairs to partition ids: plat 1 with area 2 gives "1", plat 1 with
     * area 1 gives "2", plat 0 with area 2 gives "3", and plat 0 with area 1 gives "4". Any other
     * pair gives "", which buildGameRedirectUrl still appends as an empty partition_id.
     */
    private static String getPartitionId(int areaId, int platId) {
        if (platId == 1 && areaId == 2) {
            return "1";
        } else if (platId == 1 && areaId == 1) {
            return "2";
        } else if (platId == 0 && areaId == 2) {
            return "3";
        } else if (platId == 0 && areaId == 1) {
            return "4";
        }
        return "";
    }

    /**
     * 获取评论附带的用户游戏信息
     */
    public static CommentDataInterface.CommentExtraData getCommentExtraData() {

        // Loads cached extended user info keyed by the current account and the selected game
        // profile. With nothing cached the method returns null rather than an empty extra;
        // otherwise the extra carries that info as produced by toPBMsgBuf.
        UserExtendInfo ex = CollectorCacheManager.loadUserExtendInfo(new UserMobileZoneContext(CFUserUtil.getCurrentAccount(), AuthorizeSession.getInstance().getSelectedGameProfile()));

        CommentDataInterface.CommentExtraData extra = null;

        if (ex != null) {
            extra = new CommentDataInterface.CommentExtraData();
            extra.data = ex.toPBMsgBuf();
        }

        return extra;
    }

}
