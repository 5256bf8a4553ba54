/*
 * Background job started by AdConfig.startUpdate that refreshes the ad config and the MMA config.
 * When an update is due, it posts device and app parameters as JSON to AdConfig.updateUrl and
 * feeds the returned XML to updateFromXml, then refreshes MMA. When no update is due, it refreshes
 * MMA only if that was forced. Failures are reported through AdReporter rather than thrown.
 */
package com.tencent.ads.service;

import android.text.TextUtils;

import com.tencent.ads.mma.sdk.config.MmaManager;
import com.tencent.ads.network.AdNetworkUtils;
import com.tencent.ads.utility.AdSetting;
import com.tencent.ads.utility.CommonParams;
import com.tencent.ads.utility.Utils3;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;
import org.w3c.dom.Document;

class ConfigUpdateTask implements Runnable {
    final AdConfig adConfig;
    private final boolean needUpdate;
    private final boolean allowMma;
    private final boolean forceMma;

    ConfigUpdateTask(AdConfig adConfig, boolean needUpdate, boolean allowMma, boolean forceMma) {
        this.adConfig = adConfig;
        this.needUpdate = needUpdate;
        this.allowMma = allowMma;
        this.forceMma = forceMma;
    }

    @Override
    public void run() {
        // 判断数据是否过期，便于外部是否需要更新
        if (!needUpdate) {
            //更新MMAConfig
            boolean needUpdateMma = allowMma && forceMma;
            // Without a due update, an MMA refresh needs both permission and a forced request.
            if (needUpdateMma && !TextUtils.isEmpty(adConfig.mmaConfigUrl)) {
                try {
                    MmaManager.getInstance().updateConfig(Utils3.appContext, adConfig.mmaConfigUrl);
                } catch (Throwable e) {
                    AdReporter.reportException(e, "update mma");
                }
            }
            return;
        }
        Map<String,Object> params = new HashMap<String,Object>();
        params.put("data", Utils3.getDefaultQueryString());
        params.put("openudid", CommonParams.getOpenUdid());
        params.put("appversion", CommonParams.getAppVersion());
        params.put("pf", CommonParams.getPlatform());
        params.put("chid", AdSetting.getChid());
        params.put("sdktype", "1");
        params.put("get_type", "sdkconfig");
        try {
            JSONObject jsonObject = new JSONObject(params);
            if (jsonObject != null) {
                // A null document skips updateFromXml, leaving the stored config as it was.
                Document doc = AdNetworkUtils.postForDocument(adConfig.updateUrl, jsonObject.toString());
                if (doc != null) {
                    // 更新配置信息
                    adConfig.updateFromXml(doc);
                }
            }
        } catch (Throwable e) {
            AdReporter.reportException(e, "update config");
        }

        //更新MMAConfig
        boolean needUpdateMma = allowMma && adConfig.useMma;
        // useMma and mmaConfigUrl are read after updateFromXml, so a newly fetched config decides;
        // this step also runs when the fetch failed.
        if (needUpdateMma && !TextUtils.isEmpty(adConfig.mmaConfigUrl)) {
            try {
                MmaManager.getInstance().updateConfig(Utils3.appContext, adConfig.mmaConfigUrl);
            } catch (Throwable e) {
                AdReporter.reportException(e, "update mma");
            }
        }
    }
}
