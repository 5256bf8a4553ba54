/*
 * Defines missions that come from a server config instead of code, and loads them.
 * loadOnlineMissions downloads the config for the current zone, parses it in the download callback
 * and posts the parsed list to the main thread for the listener. A task is kept only when its
 * control value passes the "opened" check and the installed version code reaches its minVersion.
 * Each kept task carries the title, text, icon URL and two optional button actions that
 * MissionFragment uses to style its row.
 */
package com.tencent.qt.sns.activity.user.misson.list;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.R;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.db.mission.Mission;
import com.tencent.qt.sns.ui.common.util.UIUtil;
import com.tencent.qt.sns.utils.UrlUtil;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.step.CFContext;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class OnlineActivityMission extends Mission {

    /**
     * Config values; MissionFragment shows title and description in place of missionName and
     * extraInfo.
     */
    public String title;
    public String description;
    public String iconUrl;
    public String control;
    public String leftActionUrl;
    public String leftActionText;
    public String rightActionUrl;
    public String rightActionText;
    /**
     * Lowest app version code that shows the task; 0 when the config value is not a number.
     */
    public int minVersion = 0;

    public OnlineActivityMission() {
        taskId = 10011;
        missionName = "";
        extraInfo = "";
        sortOrder = R.drawable.image_default_icon;
        reward = R.drawable.image_default_icon;
    }

    /**
     * Debug builds show a toast noting that the config is test data; the current zone is sent as
     * the src parameter.
     */
    private static String buildConfigUrl() {
        boolean isDevelopVersion = AppConfig.isDebugMode();
        if (isDevelopVersion) {
            UIUtil.showToast(CFContext.getContext(), "活动配置来源于测试数据", true);
        }
        return UrlUtil.resolveUrl("/php_cgi/competitions/php/varcache_tasks.php?type=android&src=" + ZoneManager.getInstance().getCurrentZone());
    }

    public interface OnDataListener {
        public void onDataLoaded(List<Mission> missionList);
    }

    public static void loadOnlineMissions(final OnDataListener listener) {
        // Without a listener nothing would receive the result, so no download is started.
        if (listener == null) {
            return;
        }

        String configUrl = buildConfigUrl();
        Downloader downloader = Downloader.Factory.create(configUrl, true);
        // Handler on the main looper, so onDataLoaded runs on the UI thread where the fragment
        // updates its adapter.
        final Handler uiHandler = new Handler(CFContext.getContext().getMainLooper());
        downloader.download(new Downloader.Callback<String>() {
            @Override
            public void onStart(String url) { }

            @Override
            public void onProgress(String url, float progress) { }

            @Override
            public void onFinish(String url, Downloader.ResultCode resultCode, String content) {
                // A locally served copy is used like a fresh one; any other result code drops the
                // load, and the listener is never called.
                if (Downloader.ResultCode.SUCCESS == resultCode || Downloader.ResultCode.FROM_LOCAL == resultCode) {
                    final List<Mission> missions = parseMissions(content);

                    uiHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            listener.onDataLoaded(missions);
                        }
                    });
                }
            }
        });
    }

    private static List<Mission> parseMissions(String jsonData) {
        ArrayList<Mission> missions = new ArrayList<Mission>();
        int version =getVersionCode(CFContext.getContext());
        // Any JSONException, such as a task missing one of the keys read below, ends parsing;
        // tasks kept before it are still returned.
        try {
            JSONObject jsonObject = new JSONObject(jsonData);
            JSONArray jsonTasks = jsonObject.getJSONArray("tasks");
            int size = jsonTasks.length();
            missions.ensureCapacity(size);
            for (int i = 0; i < size; ++i) {
                OnlineActivityMission mission = new OnlineActivityMission();
                jsonObject = jsonTasks.getJSONObject(i);
                mission.title = jsonObject.getString("name");
                mission.description = jsonObject.getString("description");
                mission.iconUrl = jsonObject.getString("icon_url");
                mission.control = jsonObject.getString("control");
                mission.leftActionUrl = jsonObject.getString("left_action_url");
                mission.leftActionText = jsonObject.getString("left_action_text");
                mission.rightActionUrl = jsonObject.getString("right_action_url");
                mission.rightActionText = jsonObject.getString("right_action_text");
                // minVersion may arrive as a number or a string; parseVersion handles both.
                mission.minVersion = parseVersion(jsonObject.get("minVersion"), 0);
                // For example, minVersion 200 with installed version code 150 drops the task.
                if ("opened".contains(mission.control) && version >= mission.minVersion) {
                    missions.add(mission);
                }
            }
        } catch (JSONException e) {
            TLog.e("OnlineActivityMission", "parson json error: " + e);
        }
        return missions;
    }

    /**
     * Falls back to 100000 when the package info cannot be read, which passes any minVersion up to
     * that value.
     */
    public static int getVersionCode(Context context){
        int versionCode = 100000;
        try{
            PackageManager manager = context.getPackageManager();
            PackageInfo info = manager.getPackageInfo(
                    context.getPackageName(), 0);
            versionCode = info.versionCode;
        }catch(Exception e){
        }
        return versionCode;
    }

    /**
     * An Integer is used as it is, and anything else is parsed from its text; for example, "1200"
     * gives 1200, and a non-number gives defaultVersion.
     */
    private static int parseVersion(Object version, int defaultVersion) {
        int ver = defaultVersion;
        try {
            if (version instanceof Integer) {
                ver = (Integer)version;
            } else {
                ver = Integer.parseInt(version.toString());
            }
        } catch(Exception e){
        }
        return ver;
    }
}
