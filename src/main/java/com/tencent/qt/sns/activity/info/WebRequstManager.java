package com.tencent.qt.sns.activity.info;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.tencent.common.log.TLog;
import com.tencent.common.mta.MtaHelper;
import com.tencent.qt.alg.crypt.Base64;
import com.tencent.qt.sns.activity.info.ex.framework.JsonHelper;
import com.tencent.qt.sns.activity.info.ex.framework.JsonUtil;

import java.net.URLDecoder;
import java.util.Map;
import java.util.Properties;

import org.json.JSONObject;

public class WebRequstManager {

    /**
     * Used to start activities; the lottery command casts it to Activity to set a result and
     * finish, so there it must be an Activity.
     */
    private Context context;

    public WebRequstManager(Context context)
    {
        this.context = context;
    }

    /**
     * When run in a page, builds JSON with one iconUrl key, encodes the icon URL and then the
     * whole JSON with encodeURIComponent, and navigates to a localShareInfo request. The icon is
     * the first img element's src, or a fixed fallback when the page has none; parseLocalShareInfo
     * undoes both encoding levels.
     */
    public static String localShareScript = "javascript:window.location.href=\"requestapp://localShareInfo?param=\"+encodeURIComponent(\"{\\\"iconUrl\\\":\\\"\"+encodeURIComponent(typeof(document.getElementsByTagName('img')[0]) == \"undefined\"?'http://down.qq.com/qqtalk/cfapp/icon/ic_launcher.png':document.getElementsByTagName('img')[0].src))+\"\\\"}\";";

    /**
     * Null or empty input gives false because parseUri returns null for it; the prefix check is
     * case-sensitive.
     */
    public boolean isAppRequest(String msg)
    {
        if(WebUtils.parseUri(msg)==null){
            return false;
        }
        if(msg.startsWith("requestapp://"))return true;
        return false;
    }

    /**
     * Returns null when the input is not an app request, has no host, names an unknown or
     * action-only command, or throws anywhere, since the outer catch swallows every exception.
     */
    public Object handleRequest(String msg)
    {
        try {
            if (!isAppRequest(msg))
                return null;
            android.net.Uri data = WebUtils.parseUri(msg);
            if(data == null)return null;

            String methodName = data.getHost();
            if(TextUtils.isEmpty(methodName))return null;

            // These two commands carry no payload, so they return type 4 or type 5 before the
            // payload is read.
            if (methodName.equals("closeShare"))
            {
                WebShareInfo si = new WebShareInfo();
                si.type = 4;
                return si;
            }
            else if (methodName.equals("openShare"))
            {
                WebShareInfo si = new WebShareInfo();
                si.type = 5;
                return si;
            }

            String par = "";
            int i = msg.indexOf("param=");
            String paramUrl= "param=";
            if(i >= 0)
            {
                par = msg.substring(i + paramUrl.length());
            if (!TextUtils.isEmpty(par))
            {
                // These two return at once, so their URL-encoded payload never reaches the Base64
                // step.
                if (methodName.equals("sharenew"))
                    return parseNewShareInfo(par);
                else if (methodName.equals("localShareInfo"))
                    return parseLocalShareInfo(par);

                    // The decoded text replaces par for the dispatch below; if decoding throws,
                    // the outer catch makes the call return null.
                    byte[] value = Base64.decode(par.getBytes("utf8"), Base64.DEFAULT);
                    if(value != null)
                        par = new String(value, "UTF-8");
                    TLog.debug("WebRequstManager", "param:" + par);
                }
            }

            // Commands are compared with equals, so the host must match the name exactly,
            // including case.
            if ("images".equals(methodName)) {
                return WebUtils.parseImgGallery(par);
            } else if ("share".equals(methodName)) {
                Object ret = WebUtils.parseShareInfo(par);
                return ret;
            } else if (methodName.equals("isShare")) {
                Object ret = WebUtils.parseIsShareInfo(par);
                return ret;
            } else if ("myMission".equals(methodName)) {
                WebUtils.openMissionActivity(context);
            } else if ("glory".equals(methodName)) {
                WebUtils.openGloryActivity(context);
            } else if ("Zone".equals(methodName)) {
                WebUtils.openGrabZoneActivity(context);
            } else if ("StoreHouse".equals(methodName)) {
                WebUtils.openWareHouseActivity(context);
            } else if ("qqfriend".equals(methodName)) {
                // The mission id defaults to empty, and the friend search still opens when the
                // payload is empty, unparsable or lacks id, because the JSON failure is only
                // printed.
                String missionid = "";
                if(!TextUtils.isEmpty(par)) {
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            missionid = myjsonobj.getString("id");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                WebUtils.openSearchFriend(context, missionid);
            } else if("checkApkExist".equals(methodName)) {
                if(!TextUtils.isEmpty(par)) {
                    // WebRequstInfo is used as a carrier: title holds pack_name and url holds the
                    // command name. A parse failure still returns the object, with title unset.
                    WebRequstInfo requestinfo = new WebRequstInfo();
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            requestinfo.title = myjsonobj.getString("pack_name");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestinfo.url = methodName;
                    return requestinfo;
                }
            } else if("videoPlay".equals(methodName)) {
                if (!TextUtils.isEmpty(par)) {
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            // vid, type, videoUrl and title are required, since getString throws
                            // on a missing key and the request then yields null; imageUrl is read
                            // only when present and not JSON null.
                            VideoInfo videoInfo = new VideoInfo();
                            videoInfo.vid = myjsonobj.getString("vid");
                            videoInfo.type = myjsonobj.getString("type");
                            videoInfo.videoUrl = myjsonobj.getString("videoUrl");
                            videoInfo.title = myjsonobj.getString("title");
                            if(!myjsonobj.isNull("imageUrl")) {
                                videoInfo.imageUrl = myjsonobj.getString("imageUrl");
                            }
                            return videoInfo;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else if("lottery".equals(methodName)) {
                if (!TextUtils.isEmpty(par)) {
                    TLog.debug("WebRequstManager", "param:" + par);
                    // The decoded payload goes back unchanged as the activity result with code 1,
                    // and the activity is closed.
                    Intent data_rst = new Intent();
                    data_rst.putExtra("lottery_result", par);
                    ((Activity) context).setResult(1, data_rst);
                    ((Activity) context).finish();
                }
            } else if("djcTitle".equals(methodName)) {
                if (!TextUtils.isEmpty(par)) {
                    // Same carrier pattern as checkApkExist, with title taken from the title key.
                    WebRequstInfo requestinfo = new WebRequstInfo();
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            requestinfo.title = myjsonobj.getString("title");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestinfo.url = methodName;
                    return requestinfo;
                }
            } else if("isInvite".equals(methodName)) {
                if (!TextUtils.isEmpty(par)) {
                    // activityMode starts false and becomes true only when is_Invite is the string
                    // "1"; comment is copied to topicId when present. A type 2 object is returned
                    // even if the JSON fails to parse.
                    WebShareInfo wbShareInfo = new WebShareInfo();
                    wbShareInfo.activityMode = false;
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            String is_Invite = myjsonobj.getString("is_Invite");
                            if(is_Invite.equals("1")) {
                                wbShareInfo.activityMode = true;
                            }
                            if(!myjsonobj.isNull("comment")) {
                                wbShareInfo.topicId = myjsonobj.optString("comment");
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    wbShareInfo.type = 2;
                    return wbShareInfo;
                }
            } else if ("newsTagAction".equals(methodName)) {
                if (!TextUtils.isEmpty(par)) {
                    // Same carrier pattern, with the id key stored in title.
                    WebRequstInfo requestinfo = new WebRequstInfo();
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            requestinfo.title = myjsonobj.getString("id");
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    requestinfo.url = methodName;
                    return requestinfo;
                }
            } else if("stat_report".equals(methodName)) {
                // The whole JSON object is turned into a map and reported as a statistics event;
                // nothing is returned to the caller.
                if (!TextUtils.isEmpty(par)) {
                    JSONObject myjsonobj = null;
                    try {
                        myjsonobj = new JSONObject(par);
                        if(myjsonobj != null) {
                            Map<String,Object> map = JsonHelper.toMap(myjsonobj);
                            reportMtaEvent(map);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * The event key names the event and every other key whose JsonUtil.getString value is non-null
     * becomes a label property, since Properties rejects null values. Without an event name
     * nothing is reported. Example: {"event":"click","pos":"top"} reports click with label
     * pos=top.
     */
    private static void reportMtaEvent(Map<String,Object> map) {
        if (map == null)
            return;
        String event = JsonUtil.getString(map, "event");
        if (TextUtils.isEmpty(event))
            return;
        Properties label = new Properties();
        for(Map.Entry<String, Object> entry : map.entrySet()) {
            if ("event".equals(entry.getKey()))
                continue;
            String t = JsonUtil.getString(map, entry.getKey());
            if (t == null)
                continue;
            label.setProperty(entry.getKey(), t);
        }
        TLog.info("WebRequstManager", String.format("[MTA] %s = %s", event, label));
        MtaHelper.traceEvent(event, label);
    }

    /**
     * The payload is URL-decoded once as a whole, then each field once more after parsing, for
     * pages that encode field values and then the JSON; URLDecoder also turns '+' into a space.
     * title, icon, summary and url are required, and a missing one makes getString throw so the
     * method returns null. The result has type 3, with collect_state copied to shareFlag when
     * present.
     */
    private static WebShareInfo parseNewShareInfo(String msg)
    {
        if (!TextUtils.isEmpty(msg)){
            try {
                msg = URLDecoder.decode(msg, "UTF-8");
                JSONObject myjsonobj = new JSONObject(msg);
                if (myjsonobj != null) {
                    WebShareInfo si = new WebShareInfo();
                    si.type = 3;
                    si.title = URLDecoder.decode(myjsonobj.getString("title"), "UTF-8");
                    si.imageUrl = URLDecoder.decode(myjsonobj.getString("icon"), "UTF-8");
                    si.summary = URLDecoder.decode(myjsonobj.getString("summary"), "UTF-8");
                    si.url = URLDecoder.decode(myjsonobj.getString("url"), "UTF-8");
                    if (!myjsonobj.isNull("collect_state")){
                        si.shareFlag = URLDecoder.decode(myjsonobj.getString("collect_state"), "UTF-8");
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

    /**
     * Same two-level decoding as parseNewShareInfo, matching localShareScript; only iconUrl is
     * read, into imageUrl, and the result has type 6.
     */
    private static WebShareInfo parseLocalShareInfo(String msg)
    {
        if (!TextUtils.isEmpty(msg)){
            try {
                msg = URLDecoder.decode(msg, "UTF-8");
                JSONObject myjsonobj = new JSONObject(msg);
                if (myjsonobj != null) {
                    WebShareInfo si = new WebShareInfo();
                    si.type = 6;
                    si.imageUrl = URLDecoder.decode(myjsonobj.getString("iconUrl"), "UTF-8");
                    return si;
                }
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
