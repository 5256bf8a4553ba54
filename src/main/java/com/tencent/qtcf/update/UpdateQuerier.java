/*
 * Fetches update info for a uin from the update service and converts the JSON reply into an
 * UpdateInfo. The request URL carries the app version code, the uin and the current zone tag, and
 * switches to the test host in debug mode. When a listener is given, onFinish hands it a non-null
 * UpdateInfo even after a failed request or bad reply, in which case updateStatus stays false.
 */
package com.tencent.qtcf.update;

import android.content.Context;

import com.tencent.common.downloader.Downloader;
import com.tencent.common.log.TLog;
import com.tencent.qt.sns.constants.AppConfig;
import com.tencent.qt.sns.zone.ZoneManager;
import com.tencent.qtcf.common2.ALog;
import com.tencent.tgp.util.VersionUtil;

import org.json.JSONObject;

public class UpdateQuerier {

    public interface OnQueryListener {
        void onQueried(UpdateHelper.UpdateInfo info);
    }

    private static final ALog.ALogger logger = new ALog.ALogger("CFUpdate", "UpdateQuerier");

    private Context context;

    public UpdateQuerier(Context context) {
        this.context = context;
    }

    public void queryUpdateInfo(long uin, final OnQueryListener listener) {
        int version = VersionUtil.getVersionCode();
        int tags = ZoneManager.getInstance().getCurrentZone();
        String url = String.format("http://update.example/lua/tgp_app/update_tgpapp?version=%d&user_id=%d&client_type=%d&tags=%d", version, uin, 15, tags);
        if (AppConfig.isDebugMode()) {
            url = String.format("http://test.update.example/lua/tgp_app/update_tgpapp?version=%d&user_id=%d&client_type=%d&tags=%d", version, uin, 15, tags);
        }
        TLog.debug("UpdateQuerier", "Begin : " + url);
        Downloader.Factory.create(url, false).download(new Downloader.Callback<String>() {

            @Override
            public void onStart(String requestUrl) {
            }

            @Override
            public void onProgress(String requestUrl, float downloadPercent) {
            }

            @Override
            public void onFinish(String requestUrl, Downloader.ResultCode code, String filePath) {

                // Created before the result is checked, so failures still produce an UpdateInfo;
                // updateStrategy and fileName are never set here and keep their defaults.
                UpdateHelper.UpdateInfo info = new UpdateHelper.UpdateInfo();

                TLog.debug("UpdateQuerier", "onDownloadFinished" + filePath + ", code:"
                        + code);
                if (code == Downloader.ResultCode.SUCCESS) {
                    try {
                        // The third callback argument is parsed as JSON text, so for this request
                        // it carries the response body.
                        JSONObject jsonObject = new JSONObject(filePath);
                        // Only a reply with code 0 is read; any other code leaves the defaults in
                        // place.
                        if (jsonObject.has("code") && jsonObject.getInt("code") == 0) {
                            JSONObject dataObject = jsonObject
                                    .getJSONObject("data");
                            int updateFlag = dataObject.getInt("update_flag");
                            if (updateFlag == 1) {
                                info.updateStatus = true;
                                // A missing field throws after the earlier ones are set: without
                                // md5, updateStatus is already true and url and desc are filled,
                                // the exception is logged, and this incomplete info is still
                                // delivered.
                                info.url = dataObject.getString("url");
                                info.description = dataObject.getString("desc");
                                info.md5 = dataObject.getString("md5");
                                if (info.md5 != null) {
                                    info.md5 = info.md5.trim();
                                }
                            } else {
                                info.updateStatus = false;
                            }
                        }
                    } catch (Exception e) {
                        TLog.printStackTrace(e);
                    }
                }

                if (listener != null) {
                    listener.onQueried(info);
                }
            }
        });
    }

}
