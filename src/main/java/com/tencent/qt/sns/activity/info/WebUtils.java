/*
 * Static helpers for the in-app web pages: WebView setup, URL checks and placeholder filling,
 * cookie management, parsing of page-sent JSON into share and gallery objects, and screen
 * launches. Each cookie helper creates the CookieSyncManager from the app context before using
 * CookieManager and calls sync after writing. setLoginCookies and fillUrlPlaceholders read the
 * current login from AuthorizeSession, so they only yield real values after a login. The parse
 * methods catch their own exceptions and return null, or a partly filled object, on bad input;
 * WebRequstManager.handleRequest passes these results straight on.
 */
package com.tencent.qt.sns.activity.info;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.net.UrlQuerySanitizer;
import android.os.Build;
import android.text.TextUtils;
import android.util.Pair;
import android.view.WindowManager;

import com.qq.taf.jce.HexUtil;
import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.base.share.utils.StringUtil;
import com.tencent.qt.sns.activity.user.CFUserUtil;
import com.tencent.qt.sns.activity.user.SearchFriendActivity;
import com.tencent.qt.sns.activity.user.glory.GloryPictureActivity;
import com.tencent.qt.sns.activity.user.misson.MissionActivity;
import com.tencent.qt.sns.activity.user.weapon.MyWareHouseActivity;
import com.tencent.qt.sns.login.loginservice.authorize.AuthorizeSession;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qtcf.grabzone.GrabZoneActivity;
import com.tencent.qtcf.step.CFContext;
import com.tencent.smtt.sdk.CookieManager;
import com.tencent.smtt.sdk.CookieSyncManager;
import com.tencent.smtt.sdk.WebView;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import oicq.wlogin_sdk.request.Ticket;

import org.json.JSONArray;
import org.json.JSONObject;

public class WebUtils {

    @SuppressLint("NewApi")
    public static void removeJsInterfaces(WebView view) {
        // removeJavascriptInterface is only called from API 11, the level where it is available;
        // older versions are left untouched.
        if (Build.VERSION.SDK_INT >= 11) {
            /**
             * 去掉注入的js接口
             */
            view.removeJavascriptInterface("searchBoxJavaBridge_");
            view.removeJavascriptInterface("accessibility");
            view.removeJavascriptInterface("accessibilityTraversal");
        }
    }

    /**
     * 通过反射替换WebView内部配置回调持有的WindowManager
     */
    public static void fixWebViewWindowManager(WindowManager wm) {
        try {
            // Only below API 16 does the reflection run: it walks from WebView to its core field,
            // then the browser frame, then the static config callback, and replaces that
            // callback's window manager with wm. If the callback is null nothing is set; if any
            // field is missing, the exception is logged and nothing changes.
            if (Build.VERSION.SDK_INT < 16) {
                Class clsWebView = WebView.class;
                Field mWebViewCore = clsWebView.getDeclaredField("mWebViewCore");
                Class clsCore = mWebViewCore.getType();

                Field mBrowserFrame = clsCore.getDeclaredField("mBrowserFrame");
                Class clsFrame = mBrowserFrame.getType();

                Field sConfigCallback = clsFrame.getDeclaredField("sConfigCallback");
                sConfigCallback.setAccessible(true);
                Class clsType = sConfigCallback.getType();
                Object sCallBack = sConfigCallback.get(null);
                if (sCallBack != null) {
                    Field mWindowManager = clsType.getDeclaredField("mWindowManager");
                    mWindowManager.setAccessible(true);
                    mWindowManager.set(sCallBack, wm);
                }
            }
        } catch (Exception e) {
            TLog.logException(e);
        }
    }

    /**
     * url must not be null. A token is replaced only when its marker pair appears after the '?',
     * and replace then swaps every occurrence in the whole URL. Example: "a?clientuin=$UIN$" with
     * uin 123 becomes "a?clientuin=123". With no ticket the URL comes back with $KEY$ still in it;
     * with an empty ticket.b the token is blanked; otherwise it becomes the HexUtil.a result for
     * ticket.b, if that is non-empty.
     */
    public static String fillUrlPlaceholders(String url) {
        int paraIdx = url.indexOf("?");
        if (paraIdx >= 0) {
            // 替换uin
            int idx = url.indexOf("clientuin=$UIN$", paraIdx);
            if (idx >= 0) {
                url = url.replace("$UIN$", String.valueOf(AuthorizeSession.getInstance().getUin()));
            }
            // 替换key
            idx = url.indexOf("clientkey=$KEY$", paraIdx);
            if (idx >= 0) {
                Ticket ticket = AuthorizeSession.getInstance().getSkeyTicket();
                if (ticket == null)
                    return url;
                if (ticket != null && ticket.b != null && ticket.b.length > 0) {
                    String hex = HexUtil.a(ticket.b);
                    if (!TextUtils.isEmpty(hex)) {
                        url = url.replace("$KEY$", hex);
                    }
                }
                else {
                    url = url.replace("$KEY$", "");
                }
            }
        }
        return url;
    }

    public static Uri parseUri(String url) {
        Uri data = null;
        // Null or empty input, or an UnsupportedOperationException from Uri.parse, gives null.
        if (url == null || url.length() <= 0) {
            return null;
        }
        try {
            data = Uri.parse(url);
        } catch (UnsupportedOperationException e) {
        }
        return data;
    }

    public static String decodeUrl(String url) {
        return Uri.decode(url);
    }

    public static boolean isPackageInstalled(Context context, String pkgname) {
        if (pkgname == null || "".equals(pkgname))
            return false;
        boolean bRet = true;
        // GET_UNINSTALLED_PACKAGES also finds packages uninstalled with their data kept; only
        // NameNotFoundException makes the result false.
        try {
            context.getPackageManager().getApplicationInfo(pkgname,
                    PackageManager.GET_UNINSTALLED_PACKAGES);
        } catch (PackageManager.NameNotFoundException e) {
            bRet = false;
        }
        return bRet;
    }

    public static boolean isHttpUrl(String url){
        boolean isHead = false;
        if(TextUtils.isEmpty(url))
            return isHead;
        Uri uri = null;
        try {
            uri = Uri.parse(url);
            if((uri!=null && ("http".equalsIgnoreCase(uri.getScheme()) ||
            "https".equalsIgnoreCase(uri.getScheme())))
            && !TextUtils.isEmpty(uri.getHost()))
                isHead = true;
        } catch (Exception e) {

        }
        return isHead;
    }

    public static boolean matchesWebScheme(String url) {
        if (TextUtils.isEmpty(url))
            return false;
        // The pattern comes from the WebSupportAPI config value, with a start-anchored default.
        // find is used, so a configured pattern without ^ can match anywhere in the URL, and an
        // invalid one makes Pattern.compile throw to the caller.
        String exp = MtaHelper.getConfig("WebSupportAPI", "");
        if (TextUtils.isEmpty(exp))
            exp = "^(mqqapi)://";
        Pattern pattern = Pattern.compile(exp);
        Matcher m = pattern.matcher(url);
        if (m.find()) {
            return true;
        }
        return false;
    }

    public static void openWebPage(Context context, String url, String title)
    {
        // These launchers start the handler of the custom web action with url and, when given,
        // customTitle and webType. The Intent has no new-task flag, so context should be an
        // Activity.
        Intent intent = new Intent("com.tencent.qt.sns.intent.web");
        intent.putExtra("url", url);
        intent.putExtra("customTitle", title);
        context.startActivity(intent);
    }

    public static void openWebPageUrl(Context context, String url) {
        Intent intent = new Intent("com.tencent.qt.sns.intent.web");
        intent.putExtra("url", url);
        context.startActivity(intent);
    }

    public static void openWebPageWithType(Context context, String url, int type){
        // A null title makes openWebPageFull leave customTitle out.
        openWebPageFull(context,url,null,type);
    }

    public static void openWebPageFull(Context context, String url, String title,int type)
    {
        Intent intent = new Intent("com.tencent.qt.sns.intent.web");
        intent.putExtra("url", url);
        intent.putExtra("webType", type);
        if(title!=null){
            intent.putExtra("customTitle", title);
        }
        context.startActivity(intent);
    }

    public static void resetCookies() {
        try {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(CFContext.getContext());
            CookieManager cm = CookieManager.getInstance();
            // removeAllCookie is only called above API 13; clearCookiesLegacy covers API 13 and
            // below. Cookies are re-enabled and synced at every level, and Throwable is caught so
            // cookie-store failures do not reach the caller.
            if (Build.VERSION.SDK_INT > 13) {
                cm.removeAllCookie();
            }
            cm.setAcceptCookie(true);
            syncManager.sync();
        } catch (Throwable e) {
            e.printStackTrace();
        }
    }

    public static void setLoginCookies() {
        try {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(CFContext.getContext());
            CookieManager cm = CookieManager.getInstance();
            // The uin cookie value is the numeric uin prefixed with "o"; uin 10001 gives "o10001".
            String uin = "o" + String.valueOf(AuthorizeSession.getInstance().getUin());
            String qq_token = "";
            String qq_skey = "";
            String qt_skey = "";
            String gameqq_skey = "";

            Ticket tick = AuthorizeSession.getInstance().getSkeyTicket();
            Ticket ticket = AuthorizeSession.getInstance().getPskeyTicket();
            // qq_skey is tick.b read as UTF-8. The per-domain values are looked up in ticket.f by
            // domain name, only when ticket.b is non-empty, and stay empty when absent. Cookies
            // are written for every domain even when the values are empty.
            if (tick != null && tick.b != null && tick.b.length > 0) {
                qq_token = new String(tick.b, "UTF-8");
                qq_skey = qq_token;
            }

            if (ticket != null && ticket.b != null && ticket.b.length > 0) {
                byte[] vdata_gs = ticket.f.get("game.qq.com");
                byte[] vdata_qt = ticket.f.get("qt.qq.com");

                if (vdata_gs != null) {
                    gameqq_skey = new String(ticket.f.get("game.qq.com"), "UTF-8");
                }

                if (vdata_qt != null) {
                    qt_skey = new String(ticket.f.get("qt.qq.com"), "UTF-8");
                }

            }

            cm.setCookie("qq.com", "uuid=" + AuthorizeSession.getInstance().getSessionId() + ";domain=qq.com");
            cm.setCookie("qq.com", "qt_token=" + StringUtil.nullToEmpty(AuthorizeSession.getInstance().getTgpAccessToken()) + ";domain=qq.com");
            cm.setCookie("qq.com", "uin=" + uin + ";domain=qq.com");
            cm.setCookie("qq.com", "skey=" + qq_skey + ";domain=qq.com");
            cm.setCookie("game.qq.com", "p_uin=" + uin + ";domain=game.qq.com");
            cm.setCookie("game.qq.com", "p_skey=" + gameqq_skey + ";domain=game.qq.com");
            cm.setCookie("qt.qq.com", "p_uin=" + uin + ";domain=qt.qq.com");
            cm.setCookie("qt.qq.com", "p_skey=" + qt_skey + ";domain=qt.qq.com");
            cm.setCookie("tenpay.com", "uin=" + uin + ";domain=tenpay.com");
            cm.setCookie("tenpay.com", "skey=" + qq_skey + ";domain=tenpay.com");

            // The area id falls back to -1 and the role name to empty when nothing is saved for
            // the session; the role name is URL-encoded so spaces and non-ASCII text fit in the
            // cookie.
            int areaid = CFUserUtil.getSavedAreaId(AuthorizeSession.getInstance().getSessionId(), -1);
            cm.setCookie("qq.com", "areaid=" + areaid + ";domain=qq.com");
            String rolename = CFUserUtil.getSavedUserName(AuthorizeSession.getInstance().getSessionId(), "");
            String enc = URLEncoder.encode(rolename, "UTF-8");
            cm.setCookie("qq.com", "rolename=" + enc + ";domain=qq.com");
            syncManager.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 设置cookie
     */
    public static void setCookies(String domain, List<Pair<String, String>> cookies) {

        // A null domain or a null or empty list does nothing. Each pair becomes name=value with
        // the domain attribute; names and values are written as given, without encoding.
        if (domain != null && cookies != null && cookies.size() != 0) {

            CookieSyncManager syncManager = CookieSyncManager.createInstance(CFContext.getContext());
            CookieManager cm = CookieManager.getInstance();
            for (Pair<String, String> cookie : cookies) {
                cm.setCookie(domain, cookie.first + "=" + cookie.second + ";domain=" + domain);
            }
            syncManager.sync();

        }
    }

    public static ImgGalleryData parseImgGallery(String param)
    {
        ImgGalleryData data = null;
        try {
            if (!TextUtils.isEmpty(param))
            {
                JSONObject myjsonobj = new JSONObject(param);
                if (myjsonobj != null)
                {
                    // index may be a JSON string or number, since getString returns both as text
                    // for Integer.valueOf. items may be an array or its string form. Example:
                    // {"index":"1","items":["a","b"]} gives index 1 and two URLs. A missing key or
                    // a bad number leaves data null.
                    int index = Integer.valueOf(myjsonobj.getString("index"));
                    if (!TextUtils.isEmpty(myjsonobj.getString("items")))
                    {
                        JSONArray jsonArray = new JSONArray(
                                myjsonobj.getString("items"));

                        String[] imgUrl = new String[jsonArray.length()];

                        for (int i = 0; i < jsonArray.length(); i++) {
                            imgUrl[i] = jsonArray.getString(i);
                        }
                        data = new ImgGalleryData(index, imgUrl, null, null);
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static ImgGalleryData parseImgGalleryArray(String param)
    {
        ImgGalleryData data = null;
        try {
            if (!TextUtils.isEmpty(param))
            {
                // Each element must be an object whose origin is kept; the index is always 0. One
                // element without origin makes the whole result null.
                JSONArray jsonArray = new JSONArray(param);
                if (jsonArray != null)
                {
                    String[] imgUrl = new String[jsonArray.length()];

                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject tmp = jsonArray.getJSONObject(i);
                        imgUrl[i] = tmp.getString("origin");
                    }
                    data = new ImgGalleryData(0, imgUrl, null, null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return data;
    }

    public static void clearAllCookies()
    {
        try {
            CookieSyncManager syncManager = CookieSyncManager.createInstance(CFContext.getContext());
            CookieManager.getInstance().removeAllCookie();
            syncManager.sync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void clearCookiesLegacy() {
        // Clears cookies only on API 13 and below, the range where resetCookies skips
        // removeAllCookie.
        if (Build.VERSION.SDK_INT <= 13) {
            clearAllCookies();
        }
    }

    public static WebShareInfo parseIsShareInfo(String param) {
        // Non-empty input always yields a type 0 object, even when unparsable. enabled is true
        // only when is_share is "1", and comment is copied to topicId when present; empty input
        // gives null.
        if (!TextUtils.isEmpty(param)){
            WebShareInfo wbShareInfo = new WebShareInfo();
            wbShareInfo.enabled = false;
            JSONObject myjsonobj = null;
            try {
                myjsonobj = new JSONObject(param);
                if(myjsonobj != null) {
                    String is_share = myjsonobj.getString("is_share");
                    if(is_share.equals("1")) {
                        wbShareInfo.enabled = true;
                    }
                    if(!myjsonobj.isNull("comment")) {
                        wbShareInfo.topicId = myjsonobj.optString("comment");
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            wbShareInfo.type = 0;
            return wbShareInfo;
        }
        return null;
    }

    public static WebShareInfo parseShareInfo(String param)
    {
        // Unlike parseNewShareInfo, fields are taken as is, without URL decoding. title, icon,
        // summary and url are required and a missing one yields null; the result has type 1, with
        // collect_state in shareFlag when present.
        if (!TextUtils.isEmpty(param)){
            JSONObject myjsonobj = null;
            try {
                myjsonobj = new JSONObject(param);
                if (myjsonobj != null)
                {
                    WebShareInfo si = new WebShareInfo();
                    si.type = 1;
                    si.title = myjsonobj.getString("title");
                    si.imageUrl = myjsonobj.getString("icon");
                    si.summary = myjsonobj.getString("summary");
                    si.url = myjsonobj.getString("url");
                    if(!myjsonobj.isNull("collect_state")){
                        si.shareFlag = myjsonobj.getString("collect_state");
                    }
                    return si;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    public static void setImageLoading(WebView webView, boolean bLoadImage) {
        // Enabling writes the setting only when it is currently off; disabling always writes it.
        if (bLoadImage) {
            if (!webView.getSettings().getLoadsImagesAutomatically()) {
                webView.getSettings().setLoadsImagesAutomatically(true);
            }
        } else {
            webView.getSettings().setLoadsImagesAutomatically(false);
        }
    }

    public static String getFileUuid(String url) {
        // Only http or https URLs under the fixed hero video path are examined. The result is
        // their file_uuid query value, or null for any other URL or when the parameter is absent.
        if (!TextUtils.isEmpty(url))
            if (url.startsWith("http://qt.qq.com/v/hero/") || url.startsWith("https://qt.qq.com/v/hero/"))
                try {
                    UrlQuerySanitizer sanitizer = new UrlQuerySanitizer(url);
                    return sanitizer.getValue("file_uuid");
                } catch (Exception e) {
                    e.printStackTrace();
                }
        return null;
    }

    public static void openSearchFriend(Context context, String missionid) {
        // missionid is passed as an extra even when empty.
        Intent intent = new Intent(context, SearchFriendActivity.class);
        intent.putExtra("missionid", missionid);
        context.startActivity(intent);
    }
    public static void openMissionActivity(Context context) {
        Intent intent = new Intent(context, MissionActivity.class);
        context.startActivity(intent);
    }
    public static void openGloryActivity(Context context) {
        Intent intent = new Intent(context, GloryPictureActivity.class);
        context.startActivity(intent);
    }
    public static void openGrabZoneActivity(Context context) {
        Intent intent = new Intent(context, GrabZoneActivity.class);
        context.startActivity(intent);
    }
    public static void openWareHouseActivity(Context context) {
        // Delegates to the activity's own start helper instead of building an Intent here.
        MyWareHouseActivity.start(context);
    }
}
